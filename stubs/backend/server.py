#!/usr/bin/env python3
"""Stand-in for the app's backend: a small REST server over tables held in memory.

Python 3 standard library only. Its rows come from seed.json beside it, fresh at every start.
  GET  /api.php/<Table>?transform=true&filter[]=Col,op,value...  -> {"<Table>": [matching rows]}
       (ops: eq, and bt with two bounds "low,high"; every filter must hold)
  POST /api.php/<Table> with a JSON object -> stores it as a new row, answers its id as text
  GET  /cp_Calidad.php -> makes each new Calidad row a RelCalidadContratas row of the contract
       whose location it names, and answers {"procesados": n}
Start: python3 stubs/backend/server.py [port]   (port 8080 unless given)
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")
API = "/api.php/"
QR_PREFIX = "E:"


class Store:
    def __init__(self, tables):
        self.tables = tables
        self.lock = threading.Lock()
        self.next_id = 1 + max((row.get("id", 0) for rows in tables.values() for row in rows), default=0)
        self.processed = set()

    def select(self, table, filters):
        with self.lock:
            return [row for row in self.tables[table] if all(matches(row, f) for f in filters)]

    def insert(self, table, row):
        with self.lock:
            row = dict(row, id=self.next_id)
            self.next_id += 1
            self.tables[table].append(row)
            return row["id"]

    def process_calidad(self):
        """Links every Calidad row not yet processed to the contract of its location."""
        count = 0
        for row in self.select("Calidad", []):
            if row["id"] in self.processed:
                continue
            self.processed.add(row["id"])
            contrata = self.contract_of(row.get("Ubicacion", ""))
            if contrata is None:
                continue
            record = {k: row.get(k) for k in
                      ("Operario", "Ubicacion", "Fecha", "Elemento", "Estado", "lat", "lon", "IdImagen")}
            record["IdContrata"] = contrata
            self.insert("RelCalidadContratas", record)
            count += 1
        return count

    def contract_of(self, ubicacion):
        """A location travels as E:<IdEmpresa>:<Nombre>; its Ubicaciones row names the contract."""
        if not ubicacion.startswith(QR_PREFIX) or ":" not in ubicacion[len(QR_PREFIX):]:
            return None
        empresa, nombre = ubicacion[len(QR_PREFIX):].split(":", 1)
        rows = self.select("Ubicaciones", [("IdEmpresa", "eq", empresa), ("Nombre", "eq", nombre)])
        return rows[0]["IdContrata"] if rows else None


def matches(row, condition):
    column, op, value = condition
    if column not in row or row[column] is None:
        return False
    cell = str(row[column])
    if op == "eq":
        return cell == value
    if op == "bt":
        low, high = value.split(",", 1)
        return low <= cell <= high
    raise ValueError("unsupported filter op: " + op)


def parse_filters(query):
    filters = []
    for text in parse_qs(query, keep_blank_values=True).get("filter[]", []):
        parts = text.split(",", 2)
        if len(parts) != 3:
            raise ValueError("filter needs Col,op,value: " + text)
        filters.append(tuple(parts))
    return filters


def make_handler(store):
    class Handler(BaseHTTPRequestHandler):
        def reply(self, status, body, content_type="application/json"):
            data = body.encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", content_type + "; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def table(self, path):
            name = path[len(API):] if path.startswith(API) else None
            if name not in store.tables:
                self.reply(404, json.dumps({"error": "no such table"}))
                return None
            return name

        def do_GET(self):
            url = urlsplit(self.path)
            if url.path == "/cp_Calidad.php":
                self.reply(200, json.dumps({"procesados": store.process_calidad()}))
                return
            name = self.table(url.path)
            if name is None:
                return
            try:
                rows = store.select(name, parse_filters(url.query))
            except ValueError as e:
                self.reply(400, json.dumps({"error": str(e)}))
                return
            self.reply(200, json.dumps({name: rows}, ensure_ascii=False))

        def do_POST(self):
            name = self.table(urlsplit(self.path).path)
            if name is None:
                return
            length = int(self.headers.get("Content-Length", 0))
            try:
                row = json.loads(self.rfile.read(length).decode("utf-8"))
            except ValueError:
                row = None
            if not isinstance(row, dict):
                self.reply(400, json.dumps({"error": "a JSON object is expected"}))
                return
            self.reply(200, str(store.insert(name, row)), "text/plain")

    return Handler


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    with open(SEED, encoding="utf-8") as f:
        store = Store(json.load(f))
    server = ThreadingHTTPServer(("localhost", port), make_handler(store))
    print("backend stand-in on http://localhost:%d/" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
