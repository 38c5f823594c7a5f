/*
 * The page end of the bridge to the native media engine, installed once per page.
 * Outgoing messages wait in a queue and go one at a time, by navigating to
 * "mario:" + the URI-encoded message; the app calls self.doSendNativeMessage()
 * when it has taken one. The app hands each engine message to
 * self.navigator.__marioMessageFromNative(text). Pages call the engine through
 * navigator.mario, a WbJsonRpc.
 */
(function () {
	if (self.navigator.mario) {
		return;
	}
	var queue = [];
	var sending = false;

	self.doSendNativeMessage = function () {
		sending = queue.length > 0;
		if (sending) {
			self.location.href = "mario:" + encodeURIComponent(queue.shift());
		}
	};

	var rpc = new WbJsonRpc(function (text) {
		queue.push(text);
		if (!sending) {
			self.doSendNativeMessage();
		}
	});

	self.navigator.__marioMessageFromNative = function (text) {
		rpc.receive(text);
	};
	self.navigator.mario = rpc;

	//The next page gets the scripts again
	self.addEventListener("unload", function () {
		alert("mario-message:inject");
	});
})();
