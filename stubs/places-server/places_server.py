#!/usr/bin/env python3
"""Stand-in for the Google Places Text Search web service (GET /maps/api/place/textsearch/json).

Answers from a small data file of offices with coordinates (offices.json beside this file): keeps the offices
whose name or address contains `query`, whose types hold `type`, and which lie within `radius` metres of
`location` ("lat,lng"), nearest first; pages of --page-size results, the next page by `pagetoken`
(the `next_page_token` of the previous answer). The key is not checked.
Usage: python3 places_server.py [--port 8765] [--page-size 20] [--data offices.json]
Prints "PORT <n>" once it listens (--port 0 picks a free port).
"""
import argparse
import json
import math
import os
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PATH = "/maps/api/place/textsearch/json"


def distance(lat1, lng1, lat2, lng2):
    """Great-circle distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    h = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    return 2 * 6371000 * math.asin(math.sqrt(h))


def search(offices, params):
    query = params.get("query", "").lower()
    kind = params.get("type")
    found = [o for o in offices
             if query in (o["name"] + " " + o["formatted_address"]).lower()
             and (not kind or kind in o.get("types", []))]
    if "location" in params:
        lat, lng = (float(x) for x in params["location"].split(","))
        radius = float(params.get("radius", 50000))
        found = [o for o in found if distance(lat, lng, o["lat"], o["lng"]) <= radius]
        found.sort(key=lambda o: distance(lat, lng, o["lat"], o["lng"]))
    return found


def place(office):
    return {"name": office["name"],
            "formatted_address": office["formatted_address"],
            "vicinity": office["formatted_address"],
            "geometry": {"location": {"lat": office["lat"], "lng": office["lng"]}},
            "place_id": office["name"],
            "types": office.get("types", [])}


def make_handler(offices, page_size):
    pages = {}  # next_page_token -> the results still to come

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            params = {k: v[0] for k, v in parse_qs(url.query).items()}
            if url.path != PATH:
                self.send_error(404)
                return
            try:
                if "pagetoken" in params:
                    rest = pages.pop(params["pagetoken"])
                else:
                    rest = search(offices, params)
                body = {"results": [place(o) for o in rest[:page_size]],
                        "status": "OK" if rest else "ZERO_RESULTS"}
                if len(rest) > page_size:
                    token = uuid.uuid4().hex
                    pages[token] = rest[page_size:]
                    body["next_page_token"] = token
            except (KeyError, ValueError):
                body = {"results": [], "status": "INVALID_REQUEST"}
            data = json.dumps(body).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=UTF-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, format, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--page-size", type=int, default=20)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "offices.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        offices = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(offices, args.page_size))
    print("PORT", server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
