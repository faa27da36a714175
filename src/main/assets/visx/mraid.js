/*
 * The MRAID environment the SDK serves to a creative that loads mraid.js. It keeps what the SDK
 * tells it, fires events to the creative's listeners, and forwards the creative's calls to the
 * native bridge "mraid_bridge".
 */
(function () {
    var bridge = window.mraid_bridge;
    var listeners = {};
    var state = 'loading';
    var placement = {};

    function call(name, args) {
        return bridge[name].apply(bridge, args || []);
    }

    function query(name, args) {
        var answer = call(name, args);
        return answer ? JSON.parse(answer) : null;
    }

    // The bridge takes every argument as a string, and an absent one as null.
    function text(value) {
        return value === undefined || value === null ? null : String(value);
    }

    var mraid = window.mraid = {
        getState: function () { return state; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            listeners[event] = listener ? list.filter(function (l) { return l !== listener; }) : [];
        },
        fireEvent: function (event) {
            var args = Array.prototype.slice.call(arguments, 1);
            (listeners[event] || []).slice().forEach(function (l) { l.apply(null, args); });
        },
        setState: function (newState) {
            var changed = state !== newState;
            state = newState;
            if (changed) {
                mraid.fireEvent('stateChange', newState);
            }
        },
        setDensity: function (density) { placement.density = parseFloat(density); },
        initPlacementDimensions: function (width, height, adWidth, adHeight) {
            placement.dimensions = {width: width, height: height, adWidth: adWidth, adHeight: adHeight};
        },
        initPlacementEffect: function (effect) { placement.effect = effect; },
        setIsMediationAdView: function (isMediation) { placement.mediation = isMediation; },
        audioVolumeChange: function (percent) {
            placement.volume = percent;
            mraid.fireEvent('audioVolumeChange', percent);
        },
        exposureChange: function (exposedPercentage, visibleRectangle, occlusionRectangles) {
            placement.exposure = exposedPercentage;
            mraid.fireEvent('exposureChange', exposedPercentage, visibleRectangle, occlusionRectangles);
        },
        visxOnScroll: function (maxScroll, scrollRange, scrollY, delta) {
            mraid.fireEvent('visxOnScroll', maxScroll, scrollRange, scrollY, delta);
        },
        getAbsoluteScreenSize: function () {
            return query('getAbsoluteScreenSize', [JSON.stringify(placement.absSize || {})]);
        },
        getCurrentPosition: function () { return query('getCurrentPosition'); },
        getMaxSize: function () { return query('getMaxSize'); },
        getScreenSize: function () { return query('getScreenSize'); },
        getCurrentAppOrientation: function () { return query('getCurrentAppOrientation'); },
        getLocation: function () { return query('getLocation'); },
        getVersion: function () { return (window.MRAID_ENV || {}).version; },
        getPlacementType: function () { return placement.type; },
        supports: function (feature) { return !!(placement.features || {})[feature]; },
        isViewable: function () { return !!placement.viewable; },
        getExpandProperties: function () { return placement.expandProperties; },
        getDefaultPosition: function () { return placement.defaultPosition; },
        getResizeProperties: function () { return placement.resizeProperties; },
        getOrientationProperties: function () { return placement.orientationProperties; },

        // Calls whose MRAID form differs from the bridge's: an object's fields become the bridge's
        // strings in the bridge's order.
        expand: function () { call('expand'); },
        setExpandProperties: function (properties) {
            placement.expandProperties = properties;
            call('setExpandProperties', [properties.width, properties.height, properties.useCustomClose].map(text));
        },
        setResizeProperties: function (properties) {
            placement.resizeProperties = properties;
            call('setResizeProperties', [properties.width, properties.height, properties.customClosePosition,
                properties.offsetX, properties.offsetY, properties.allowOffscreen].map(text));
        },
        setOrientationProperties: function (properties) {
            placement.orientationProperties = properties;
            call('setOrientationProperties', [properties.allowOrientationChange, properties.forceOrientation].map(text));
        },
        createCalendarEvent: function (event) {
            call('createCalendarEvent', [event.id, event.description, event.location, event.summary, event.start,
                event.end, event.status, event.transparency, event.recurrence && JSON.stringify(event.recurrence),
                event.reminder].map(text));
        }
    };

    // Calls that the native bridge serves under the same name.
    ['close', 'resize', 'unload', 'open', 'openInBrowser', 'openInAppView', 'playVideo',
        'useCustomClose', 'setCloseButtonPosition', 'setExitApplicationAlertData',
        'setAdPosition', 'storePicture', 'logMessage',
        'visxEnableOnScrollEvent', 'visxSetPlacementDimension', 'visxGetPlacementDimension',
        'visxSetPlacementEffect', 'visxClosePlacement', 'visxClearPlacement', 'visxRefreshPlacement',
        'visxVideoWasUnmuted', 'visxVideoWasMuted', 'visxVideoWasCanceled', 'visxVideoFinished',
        'visxShowAdvertisementMessageAbove', 'visxShowAdvertisementMessageBelow'
    ].forEach(function (name) {
        mraid[name] = function () {
            call(name, Array.prototype.slice.call(arguments).map(text));
        };
    });

    window.non_mraid = {
        setAbsSize: function (width, height) {
            placement.absSize = {width: parseInt(width, 10), height: parseInt(height, 10)};
        },
        setViewable: function (viewable) {
            placement.viewable = viewable;
            mraid.fireEvent('viewableChange', viewable);
        },
        setDefaultPosition: function (position) {
            placement.defaultPosition = typeof position === 'string' ? JSON.parse(position) : position;
        },
        stopDurationTimer: function () { placement.durationTimerStopped = true; }
    };

    window.internal = {
        setPlacementType: function (type) { placement.type = type; },
        setExpandProperties: function (width, height, useCustomClose) {
            placement.expandProperties = {width: width, height: height, useCustomClose: useCustomClose};
        },
        setFeatureSupport: function (features) { placement.features = features; }
    };
})();
