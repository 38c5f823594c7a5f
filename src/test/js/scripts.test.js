// The page end of the bridge (src/main/assets) in a bare context that stands in for a page.
const test = require("node:test");
const assert = require("node:assert");
const fs = require("node:fs");
const vm = require("node:vm");

const scripts = fs.readFileSync("src/main/assets/wbjsonrpc.js", "utf8") + fs.readFileSync("src/main/assets/mario.js", "utf8");

function openPage() {
	const unloadListeners = [];
	const page = {
		navigator: {}, location: {}, alerts: [],
		addEventListener: (type, listener) => type == "unload" && unloadListeners.push(listener),
		alert: (text) => page.alerts.push(text),
		unload: () => unloadListeners.forEach((listener) => listener())
	};
	page.self = page;
	vm.createContext(page);
	vm.runInContext(scripts, page);
	return page;
}

const sent = (page) => JSON.parse(decodeURIComponent(page.location.href.replace(/^mario:/, "")));

test("calls go to the app one at a time and replies come back to their callers", () => {
	const page = openPage();
	const replies = [];
	page.navigator.mario.call("first", [1], (error, result) => replies.push(["first", error, result]));
	page.navigator.mario.call("second", ["Grüße"], (error, result) => replies.push(["second", error, result]));
	assert.strictEqual(JSON.stringify(sent(page)), '{"jsonrpc":"2.0","method":"first","params":[1],"id":1}');

	page.doSendNativeMessage();
	assert.strictEqual(JSON.stringify(sent(page).params), '["Grüße"]');
	page.doSendNativeMessage();
	page.navigator.mario.call("third", [], () => {});
	assert.strictEqual(sent(page).method, "third");

	page.navigator.__marioMessageFromNative('{"jsonrpc":"2.0","result":"ok","id":2}');
	page.navigator.__marioMessageFromNative('{"jsonrpc":"2.0","error":{"code":-32601},"id":1}');
	page.navigator.__marioMessageFromNative('{"jsonrpc":"2.0","method":"event","params":[]}');
	page.navigator.__marioMessageFromNative('{"jsonrpc":"2.0","result":"again","id":2}');
	page.navigator.__marioMessageFromNative("not json");
	assert.strictEqual(JSON.stringify(replies), '[["second",null,"ok"],["first",{"code":-32601},null]]');
});

test("the bridge is installed once and asks for the scripts again on unload", () => {
	const page = openPage();
	const mario = page.navigator.mario;
	vm.runInContext(scripts, page);
	assert.strictEqual(page.navigator.mario, mario);

	page.unload();
	assert.deepStrictEqual(page.alerts, ["mario-message:inject"]);
});
