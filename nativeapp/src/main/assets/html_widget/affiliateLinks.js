// Marks sponsored (affiliate) links with a small link to the explanation page AFFILIATE_LINKS_URL,
// which the app opens in the browser.
(function () {
    var links = document.querySelectorAll('a[rel~="sponsored"], a.affiliate');
    for (var i = 0; i < links.length; i++) {
        var link = links[i];
        if (link.getAttribute('data-affiliate-marked')) {
            continue;
        }
        link.setAttribute('data-affiliate-marked', '1');
        var hint = document.createElement('a');
        hint.href = 'AFFILIATE_LINKS_URL';
        hint.textContent = ' (Anzeige)';
        link.parentNode.insertBefore(hint, link.nextSibling);
    }
    return 'affiliateLinks: ' + links.length;
})();
