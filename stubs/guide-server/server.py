#!/usr/bin/env python3
# Stand-in for the permission-guide data server that GuideDownloader posts to (string resource
# pg_guide_data_url, http://localhost:8080/download/guidedata). It answers the POST
# "version=2&data={...,"magic":NAME}" with a zip of the folder guides/NAME, and 404 for a name
# that has no folder. Start: python3 stubs/guide-server/server.py [port]   (port 8080 by default)
import io
import json
import os
import sys
import zipfile
from http.server import BaseHTTPRequestHandler, HTTPServer

GUIDES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "guides")


def guide_zip(name):
    """The files of guides/<name> zipped at the archive's top level, or None for no such guide."""
    if name not in os.listdir(GUIDES):
        return None
    folder = os.path.join(GUIDES, name)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as out:
        for file in sorted(os.listdir(folder)):
            out.write(os.path.join(folder, file), file)
    return buf.getvalue()


class GuideHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        # the client appends the JSON without URL encoding, so it is everything after "data="
        _, _, data = body.partition("data=")
        try:
            magic = json.loads(data).get("magic")
        except ValueError:
            magic = None
        content = guide_zip(magic) if self.path == "/download/guidedata" and magic else None
        if content is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "application/zip")
        self.send_header("Content-Length", str(len(content)))
        self.end_headers()
        self.wfile.write(content)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = HTTPServer(("localhost", port), GuideHandler)
    print("guide data server on http://localhost:%d/download/guidedata" % port, flush=True)
    server.serve_forever()
