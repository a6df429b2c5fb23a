// Reports the page height to the app as a gujscheme navigation (JsInjectWebViewClient), in device
// pixels, whenever it changes; checked every {{ intervalMs }} ms.
(function () {
    var lastHeight = -1;
    function report() {
        var body = document.body, html = document.documentElement;
        var cssHeight = Math.max(body ? body.scrollHeight : 0, body ? body.offsetHeight : 0,
                html ? html.offsetHeight : 0);
        var height = Math.ceil(cssHeight * (window.devicePixelRatio || 1));
        if (height > 0 && height !== lastHeight) {
            lastHeight = height;
            window.location.href = 'gujscheme://' + JSON.stringify({command: 'setHeight', height: height});
        }
    }
    report();
    setInterval(report, {{ intervalMs }});
    return 'setIframeHeight';
})();
