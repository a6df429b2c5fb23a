// Makes links open in the same frame, so every tap reaches the app's WebViewClient
// (shouldOverrideUrlLoading) instead of a new window.
(function () {
    var links = document.getElementsByTagName('a');
    for (var i = 0; i < links.length; i++) {
        if (links[i].hasAttribute('target')) {
            links[i].setAttribute('target', '_self');
        }
    }
    return 'rewriteLinks: ' + links.length;
})();
