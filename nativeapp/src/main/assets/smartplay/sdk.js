/*
 * Stand-in for the video ad player script (SmartPlay) that the native app's ScAdView fetches from the ad
 * server (the stand-in server ships this file) or takes from its assets, and runs in its WebView. It
 * sends the ad-roll request (adTag); the stand-in ad server answers without an ad, so the player ends at
 * once through the androidAppProxy bridge and the content goes on. No blank lines: the app reads the
 * script up to the first empty line.
 */
(function (window) {
    var players = [];
    function Player() {
        this.controller = {sizeManager: {expandContainer: function () {}}};
    }
    Player.prototype.init = function (config) {
        var proxy = window.androidAppProxy;
        var request = new XMLHttpRequest();
        request.onloadend = function () {
            if (proxy) {
                proxy.onPrefetchCompleteCallback();
                proxy.onEndCallback();
            }
        };
        request.open('GET', config.adTag);
        request.send();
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
