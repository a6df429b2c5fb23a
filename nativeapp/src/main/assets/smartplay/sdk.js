/*
 * Stand-in for the video ad player SDK script (SmartPlay) that ScAdView loads into its WebView.
 * There is no ad server: every ad request ends at once without an ad, which the app hears through
 * the androidAppProxy bridge (onEndCallback), so the content goes on.
 */
(function (window) {
    var players = [];

    function Player() {
        this.config = null;
        this.controller = {sizeManager: {expandContainer: function () {}}};
    }

    Player.prototype.init = function (config) {
        this.config = config;
        var proxy = window.androidAppProxy;
        setTimeout(function () {
            if (proxy) {
                proxy.onPrefetchCompleteCallback();
                proxy.onEndCallback();
            }
        }, 0);
        return this;
    };
    Player.prototype.getAdInfo = function () { return JSON.stringify({hasAd: false}); };
    Player.prototype.handshakeVersion = function (version) { return version; };
    Player.prototype.clickThruAccept = function () {};
    Player.prototype.clickThruRejected = function () {};
    Player.prototype.pauseAd = function () {};
    Player.prototype.playAd = function () {};

    window.SmartPlay = function (index) {
        if (!players[index]) {
            players[index] = new Player();
        }
        return players[index];
    };
})(window);
