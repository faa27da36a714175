/* Stand-in for the Open Measurement service script (omsdk-v1.js), which can't be had here.
   renderAd injects this file into every creative; it measures nothing. */
var omidGlobal = window.omidGlobal || {};
