#!/usr/bin/env python3
"""Stand-in for the NSP tracker server (README.md), which these machines can't reach.

python3 stubs/tracker_server.py [PORT]  (default 8765; listens on 127.0.0.1 only)
GET  any path but /push: the SDK's configuration; its pushURL is this server's /push.
POST /push: subaction "tracking" prints the event; "createUser" gives the client's userToken a
server user id (the same one each time; a registered client keeps its own) and keeps its
notification token; anything else: 400.
"""
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, HTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
users, tokens = {}, {}


class Tracker(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer(200, {"pushURL": f"http://127.0.0.1:{PORT}/push", "GeozoneRefreshInterval": "600",
                          "SameBeaconRetransmitInterval": "60", "trackerHeapSizeMax": "100", "trackerTimeout": "30"})

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            app, data = body["app"], body["data"]
            action = data.get("subaction") if self.path == "/push" else None
        except (ValueError, KeyError, TypeError, AttributeError):
            action = None
        if action == "tracking":
            for event in data["content"]["data"]:
                print(f"tracking: app={app} event={event.get('eventType')} title={event.get('title')} user={event.get('userID')}", flush=True)
            self.answer(200, {"status": "ok"})
        elif action == "createUser":
            client = data.get("userToken", "")
            # A registered client sends back the id it was given.
            user = client if client in tokens else users.setdefault(client, uuid.uuid4().hex)
            tokens[user] = data.get("notificationToken", "")
            print(f"createUser: app={app} client={client} user={user} notificationToken={tokens[user]}", flush=True)
            self.answer(200, {"userToken": user})
        else:
            self.answer(400, {"error": "unknown request"})

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    print(f"tracker stand-in on http://127.0.0.1:{PORT}", flush=True)
    HTTPServer(("127.0.0.1", PORT), Tracker).serve_forever()
