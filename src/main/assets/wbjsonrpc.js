/*
 * JSON-RPC 2.0 over a text channel.
 * new WbJsonRpc(send): send(text) carries each outgoing message.
 * call(method, params, callback) sends a request; its reply comes back as callback(error, result).
 * receive(text) takes an incoming message: a reply goes to its caller, anything else is ignored.
 */
self.WbJsonRpc = function (send) {
	var nextId = 1;
	var pending = {};

	this.call = function (method, params, callback) {
		var id = nextId++;
		pending[id] = callback;
		send(JSON.stringify({ jsonrpc: "2.0", method: method, params: params, id: id }));
	};

	this.receive = function (text) {
		var reply;
		try {
			reply = JSON.parse(text);
		} catch (e) {
			return;
		}
		if (!reply || typeof reply != "object" || !pending.hasOwnProperty(reply.id)
				|| !("result" in reply || "error" in reply)) {
			return;
		}
		var callback = pending[reply.id];
		delete pending[reply.id];
		if (callback) {
			callback(reply.error || null, reply.result);
		}
	};
};
