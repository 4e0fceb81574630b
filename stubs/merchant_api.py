#!/usr/bin/env python3
"""Stand-in for the courier's merchant API, which cannot be had here.

A small working replacement written from the app's own callers: it serves the endpoints that the
app calls, on one merchant's data loaded from merchant_api.json beside it and held in memory.
Lists are paged; sign-in hands out bearer tokens that every other call must carry; pickup
requests and tickets are checked, then stored.

Start: python3 stubs/merchant_api.py [--port 8765] [--data FILE]
"""
import argparse
import datetime
import json
import os
import re
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PAGE_SIZE = 5
PENDING = ("requested", "picked_up", "on_store", "in_transit")
# The consignments list's status filters beside a plain status; each dashboard tile counts its own.
FILTERS = {
    "all": lambda c: c["status"] != "draft",
    "app_total_sales": lambda c: c["status"] == "delivered",
    "app_total_shipping_cost": lambda c: c["status"] in ("delivered", "returned"),
    "app_parcels_delivered": lambda c: c["status"] == "delivered",
    "app_parcels_pending": lambda c: c["status"] in PENDING,
    "app_amount_uninvoiced": lambda c: c["status"] == "delivered" and c["status_payment"] == "uninvoiced",
    "app_amount_unsettled": lambda c: c["status_payment"] == "invoiced",
}
ROUTES = [
    ("POST", r"/merchants/login", "login"),
    ("GET", r"/merchants/overall", "overall"),
    ("GET", r"/merchants/consignments", "consignments"),
    ("GET", r"/merchants/consignments/([^/]+)", "consignment"),
    ("GET", r"/merchants/payments", "payments"),
    ("GET", r"/merchants/payments/([^/]+)", "payment"),
    ("GET", r"/merchants/pickups", "pickups"),
    ("GET", r"/merchants/pickups/([^/]+)", "pickup"),
    ("POST", r"/merchants/pickups", "request_pickup"),
    ("GET", r"/merchants/general", "general"),
    ("POST", r"/merchants/ticket", "ticket"),
]


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status
        self.message = message


def charge_total(c):
    return c["charge_delivery"] + c["charge_cod"]


def page(items, query, key):
    try:
        number = int(query.get(key, ["1"])[0])
    except ValueError:
        raise ApiError(400, "%s must be a page number." % key)
    last = max(1, -(-len(items) // PAGE_SIZE))
    return items[(number - 1) * PAGE_SIZE:number * PAGE_SIZE], {"current_page": number, "last_page": last}


class MerchantApi:
    def __init__(self, data):
        self.data = data
        self.by_uid = {c["uid"]: c for c in data["consignments"]}
        self.addresses = {a["id"]: a for a in data["addresses"]}
        self.tokens = set()
        self.tickets = []
        self.lock = threading.Lock()

    def handle(self, method, path, query, form, authorization):
        for route_method, pattern, name in ROUTES:
            match = re.fullmatch(pattern, path)
            if match and route_method == method:
                if name != "login" and authorization[len("Bearer "):] not in self.tokens:
                    raise ApiError(401, "Please sign in again.")
                with self.lock:
                    return getattr(self, name)(query, form, *match.groups())
        raise ApiError(404, "No such endpoint.")

    def order(self, c, histories=False):
        o = {k: v for k, v in c.items() if k != "histories"}
        o["status_all"] = o["status_overall"] = c["status"]
        o["status_return"] = "returned" if c["status"] == "returned" else "none"
        o["charge_total"] = charge_total(c)
        o["collected_total"] = c["customer_collectible"] if c["status"] == "delivered" else 0
        o["delivery_counter"] = sum(h["status"] == "in_transit" for h in c["histories"])
        if histories:
            o["histories"] = sorted(c["histories"], key=lambda h: h["created_at"], reverse=True)
        return o

    def find(self, table, uid):
        for item in self.data[table]:
            if item["uid"] == uid:
                return item
        raise ApiError(404, "No such %s." % table[:-1])

    def listed(self, status):
        match = FILTERS.get(status, lambda c: c["status"] == status)
        chosen = [c for c in self.data["consignments"] if match(c)]
        # Most recently changed first.
        return sorted(chosen, key=lambda c: max(h["created_at"] for h in c["histories"]), reverse=True)

    def login(self, query, form):
        merchant = self.data["merchant"]
        if form.get("username") != merchant["username"] or form.get("password") != merchant["password"]:
            raise ApiError(401, "Wrong username or password.")
        token = secrets.token_hex(16)
        self.tokens.add(token)
        return {"user": {"token": token, "name": merchant["name"], "photo": merchant["photo"]}}

    def overall(self, query, form):
        def total(key, value):
            return sum(value(c) for c in self.listed(key))
        overview = {
            "total_sales": total("app_total_sales", lambda c: c["customer_collectible"]),
            "total_shipping_cost": total("app_total_shipping_cost", charge_total),
            "amount_uninvoiced": total("app_amount_uninvoiced", lambda c: c["customer_collectible"]),
            "amount_unsettled": total("app_amount_unsettled", lambda c: c["customer_collectible"]),
            "parcels_delivered": len(self.listed("app_parcels_delivered")),
            "parcels_pending": len(self.listed("app_parcels_pending")),
        }
        items, pagination = page(self.listed("all"), query, "page")
        return {"overview": overview, "consignments": [self.order(c) for c in items], "pagination": pagination}

    def consignments(self, query, form):
        items, pagination = page(self.listed(query.get("status", ["all"])[0]), query, "page")
        return {"consignments": [self.order(c) for c in items], "pagination": pagination}

    def consignment(self, query, form, uid):
        if uid not in self.by_uid:
            raise ApiError(404, "No such consignment.")
        return {"consignment": self.order(self.by_uid[uid], histories=True)}

    def payment_json(self, p, full=False):
        cons = [self.by_uid[u] for u in p["consignments"]]
        o = {k: p[k] for k in ("uid", "method", "instrument_details", "payment_date")}
        o["amount"] = "%d" % sum(c["customer_collectible"] - charge_total(c) for c in cons)
        if full:
            o["consignments"] = [self.order(c) for c in cons]
        return o

    def payments(self, query, form):
        items, pagination = page(self.data["payments"][::-1], query, "page_id")
        return {"payments": [self.payment_json(p) for p in items], "pagination": pagination}

    def payment(self, query, form, uid):
        return {"payment": self.payment_json(self.find("payments", uid), full=True)}

    def pickup_json(self, p, full=False):
        o = {k: p[k] for k in ("uid", "quantity", "request_date", "receive_date", "note", "status")}
        o["address"] = self.addresses[p["address_id"]]["address"]
        if full:
            o["consignments"] = [self.order(self.by_uid[u]) for u in p["consignments"]]
            if "ambassador" in p:
                o["ambassador"] = p["ambassador"]
        return o

    def pickups(self, query, form):
        items, pagination = page(self.data["pickups"][::-1], query, "page_id")
        return {"pickups": [self.pickup_json(p) for p in items], "pagination": pagination}

    def pickup(self, query, form, uid):
        return {"pickup": self.pickup_json(self.find("pickups", uid), full=True)}

    def request_pickup(self, query, form):
        if form.get("address_id") not in self.addresses:
            raise ApiError(422, "Choose one of your pickup addresses.")
        quantity = form.get("quantity", "")
        if not quantity.isdigit() or int(quantity) < 1:
            raise ApiError(422, "Quantity must be a whole number above zero.")
        try:
            datetime.datetime.strptime(form.get("request_date", ""), "%Y-%m-%d")
        except ValueError:
            raise ApiError(422, "Pickup date must be given as yyyy-MM-dd.")
        uids = [u for u in form.get("consignments", "").split(",") if u]
        for uid in uids:
            if uid not in self.by_uid or self.by_uid[uid]["status"] != "draft":
                raise ApiError(422, "Consignment %s is not one of your drafts." % uid)
        now = datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")
        for uid in uids:
            self.by_uid[uid]["status"] = "requested"
            self.by_uid[uid]["histories"].append(
                {"created_at": now, "status": "requested", "status_note": "Pickup requested"})
        pickup = {"uid": "PU%08d" % (len(self.data["pickups"]) + 1), "address_id": form["address_id"],
                  "quantity": int(quantity), "request_date": form["request_date"], "receive_date": "",
                  "note": "", "status": "requested", "consignments": uids}
        self.data["pickups"].append(pickup)
        return {"pickup": self.pickup_json(pickup, full=True)}

    def general(self, query, form):
        return {"addresses": self.data["addresses"]} if query.get("addresses") == ["true"] else {}

    def ticket(self, query, form):
        consignment_id = form.get("consignment_id", "")
        if not consignment_id and not form.get("recipient_number"):
            raise ApiError(422, "Give a consignment ID or the recipient's phone number.")
        if consignment_id and consignment_id not in self.by_uid:
            raise ApiError(404, "No such consignment.")
        if not form.get("problem_type") or not form.get("problem_description"):
            raise ApiError(422, "Give the problem type and a description.")
        self.tickets.append(form)
        return {"data": {"message": "Ticket #%d filed. We will look into it." % len(self.tickets)}}


class Handler(BaseHTTPRequestHandler):
    api = None

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        url = urlparse(self.path)
        form = {}
        if method == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
            form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        try:
            status, answer = 200, self.api.handle(method, url.path, parse_qs(url.query), form,
                                                  self.headers.get("Authorization", ""))
        except ApiError as e:
            status, answer = e.status, {"error": {"message": e.message}}
        data = json.dumps(answer).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "merchant_api.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.api = MerchantApi(json.load(f))
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    print("merchant API stand-in listening on http://localhost:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
