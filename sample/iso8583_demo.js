// ISO 8583 demo: a terminal (ISO_CLIENT) sends the requests stored in data/requests.txt
// (ISO_FILE) to a host simulator (ISO_SERVER) on 127.0.0.1; the host approves each one.
var Functions = Java.type("com.synevia.syneViaCore.Main.Functions");
var Thread = Java.type("java.lang.Thread");

// Host side: called with each request, unpacked by the ISO_0200 layout.
function onServerMessage(message) {
	var m = JSON.parse(message);
	Functions.printLine("Host received " + m.MTI.content + " STAN " + m.F11_STAN.content + " PAN " + m.F2_PAN.content + " amount " + m.F4_Amount.content);
	m.MTI.content = "0210";
	m.BITMAP.content = Functions.setBitOn(m.BITMAP.content, 39);
	m.F39_ResponseCode.content = "00";
	Functions.send(JSON.stringify(m), JSON.stringify(ISO_SERVER));
}

// Terminal side: called with each response.
function onClientMessage(message) {
	var m = JSON.parse(message);
	Functions.printLine("Terminal received " + m.MTI.content + " STAN " + m.F11_STAN.content + " response code " + m.F39_ResponseCode.content);
}

Functions.setConnectionKeepAlive(false); // connect once, no reconnect loop
Functions.startConnection(JSON.stringify(ISO_SERVER), JSON.stringify(ISO_0200), "onServerMessage");
Functions.startConnection(JSON.stringify(ISO_CLIENT), JSON.stringify(ISO_0200), "onClientMessage");
for (var i = 0; i < 50 && Functions.getConnection("ISO_CLIENT").getSocket() == null; i++)
	Thread.sleep(100);

var request;
while ((request = Functions.receive(JSON.stringify(ISO_0200), JSON.stringify(ISO_FILE), false)) != null) {
	Functions.printLine("Terminal sends " + Functions.getMessageAscii(request, JSON.stringify(ISO_FILE)));
	Functions.send(request, JSON.stringify(ISO_CLIENT));
}
