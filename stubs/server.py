# Stand-in for the news server: its API on localhost (port 8765, or argv[1]). Articles come from
# articles.json beside it, pictures from pic/; clicks, comments and collect marks live in memory.
import hashlib, json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ARTICLES = json.load(open(os.path.join(HERE, 'articles.json'), encoding='utf-8'))
COMMENTS, COLLECTED = {k: a.pop('comments') for k, a in ARTICLES.items()}, set()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        path, openid = url.path.strip('/'), q.get('openid', '')
        k = q.get('key') or q.get('id')
        a = ARTICLES.get(k)
        pic = os.path.join(HERE, 'pic', os.path.basename(path))
        if path.startswith('pic/') and os.path.isfile(pic):
            return self.answer(open(pic, 'rb').read())
        elif path == 'login':
            out = 'o' + hashlib.md5(q.get('name', '').encode()).hexdigest()[:12]
        elif a is None:
            out = {'state': 'no such article'}
        elif path == 'article':
            a['click'] += 1
            out = dict(a, key=k, comment=len(COMMENTS[k]), iscollect=int((k, openid) in COLLECTED))
        elif path == 'comment':
            COMMENTS[k].append(q.get('content', ''))
            out = '评论成功'
        elif path == 'comments':
            out = COMMENTS[k]
        elif path == 'collect':
            (COLLECTED.add if q.get('type') == 'COLLECT' else COLLECTED.discard)((k, openid))
            out = '收藏成功' if (k, openid) in COLLECTED else '已取消收藏'
        self.answer((out if isinstance(out, str) else json.dumps(out, ensure_ascii=False)).encode())

    def answer(self, body):
        self.send_response(200)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ThreadingHTTPServer(('localhost', int(sys.argv[1]) if sys.argv[1:] else 8765), Handler).serve_forever()
