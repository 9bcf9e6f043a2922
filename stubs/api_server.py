#!/usr/bin/env python3
"""Stand-in for the app's own HTTP API server, which cannot be had here.

Serves the VIP catalogue (catalogue.json) and the banner videos (videos.json, covers/), creates orders,
reports their status and the user's VIP expiry. It stands in for billing too: every order stays unpaid;
only a test's own call, POST /notify?tid=N, pays one, giving its user (`token` header) a VIP expiry.
"""
import hashlib, json, os, sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
CATALOGUE = json.load(open(os.path.join(HERE, 'catalogue.json'), encoding='utf-8'))
VIDEOS = json.load(open(os.path.join(HERE, 'videos.json'), encoding='utf-8'))['list']
lock = threading.Lock()
orders = {}  # tid -> {'pid', 'token', 'status': unpaid | paid | closed}
expiry = {}  # token -> VIP expiry, ms


def product(pid):
    products = CATALOGUE['list'] + [CATALOGUE['firstCancel'], CATALOGUE['secondCancel']]
    return next((p for p in products if p['pid'] == pid), None)


def sign(fields):
    text = '&'.join(f'{k}={fields[k]}' for k in sorted(fields))
    return hashlib.sha256(text.encode()).hexdigest()


class Handler(BaseHTTPRequestHandler):
    def send(self, body, kind='application/json', status=200):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode() \
            if kind == 'application/json' else body.encode()
        self.send_response(status)
        self.send_header('Content-Type', kind + '; charset=utf-8')
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        call = self.command + ' ' + url.path
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        token = self.headers.get('token', '')
        base = f'http://{self.headers["Host"]}/'
        with lock:
            order = orders.get(int(q['tid'])) if q.get('tid', '').isdigit() else None
            item = product(q.get('pid'))
            if call == 'GET /vip/list':
                return self.send(CATALOGUE)
            if call == 'GET /banner':
                return self.send({'list': [{'title': v['title'], 'coverImage': base + 'covers/' + v['cover']}
                                           for v in VIDEOS]})
            if call[4:] in ['/covers/' + v['cover'] for v in VIDEOS]:
                return self.send(open(HERE + call[4:], 'rb').read(), 'image/png')
            if call == 'POST /order/create' and item:
                return self.send(self.create_order(item, q, token, base))
            if call == 'GET /order/status' and order:
                return self.send({'paid': order['status'] == 'paid'})
            if call == 'POST /order/close' and order:
                if order['status'] == 'unpaid':
                    order['status'] = 'closed'
                return self.send({'status': order['status']})
            if call == 'POST /notify' and order and order['status'] != 'paid':
                order['status'] = 'paid'
                days = product(order['pid'])['days']
                now = int(time.time() * 1000)
                expiry[order['token']] = max(now, expiry.get(order['token'], 0)) + days * 86400000
                return self.send({'paid': True})
            if call == 'GET /user':
                return self.send({'expireTime': expiry.get(token, 0)})
            if call == 'GET /members.html':
                return self.send('<h1>会员服务协议</h1><p>开通会员即表示您同意本协议。</p>', 'text/html')
            if call.startswith('GET /pay/') and call[9:].isdigit() and int(call[9:]) in orders:
                return self.send(f'<h1>支付宝签约支付</h1><p>订单 {call[9:]}</p>', 'text/html')
        self.send({'error': 'not found'}, status=404)

    do_POST = do_GET

    def create_order(self, item, q, token, base):
        tid = len(orders) + 1
        orders[tid] = {'pid': item['pid'], 'token': token, 'status': 'unpaid'}
        params = None
        if q.get('channel') == 'WEIXIN' and item.get('isWeixin'):
            params = {'partnerid': 'stand-in', 'prepayid': f'wx{tid:08d}', 'noncestr': uuid.uuid4().hex,
                      'timestamp': str(int(time.time())), 'package': 'Sign=WXPay'}
            params['sign'] = sign(params)
        elif q.get('channel') == 'ALIPAY' and item.get('isAlipay'):
            if q.get('alipay') == 'true':
                fields = {'out_trade_no': tid, 'total_amount': item['price'], 'subject': item.get('title', item['pid'])}
                params = {'isSign': False, 'params': urlencode(fields) + '&sign=' + sign(fields)}
            else:
                params = {'isSign': True, 'params': f'{base}pay/{tid}'}
        return {'tid': tid, 'params': params}


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
