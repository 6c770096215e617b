// The page's side of the AssetReader plugin: each function calls the plugin's action of the same
// name through cordova.exec and hands its answer to success or fail.
var AssetReader = {
    getImage: function (path, success, fail) {
        cordova.exec(success, fail, "AssetReader", "getImage", [path]);
    },
    getUriString: function (path, success, fail) {
        cordova.exec(success, fail, "AssetReader", "getUriString", [path]);
    },
    getRawData: function (path, success, fail) {
        cordova.exec(success, fail, "AssetReader", "getRawData", [path]);
    },
    getUTF8Text: function (path, success, fail) {
        cordova.exec(success, fail, "AssetReader", "getUTF8Text", [path]);
    },
    assetFileToWorkFolder: function (path, success, fail) {
        cordova.exec(success, fail, "AssetReader", "assetFileToWorkFolder", [path]);
    },
    removeTempFile: function (success, fail) {
        cordova.exec(success, fail, "AssetReader", "removeTempFile", []);
    },
    gc: function (success, fail) {
        cordova.exec(success, fail, "AssetReader", "gc", []);
    }
};
