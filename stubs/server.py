# Stand-in for the news server: its API on localhost:8765. Articles come from articles.json
# beside it, pictures from pic/; clicks, comments and collect marks live in memory.
import hashlib, json, os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ARTICLES = json.load(open(os.path.join(HERE, 'articles.json'), encoding='utf-8'))
COMMENTS, COLLECTED = {k: a.pop('comments') for k, a in ARTICLES.items()}, set()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        path, k = url.path.strip('/'), q.get('key') or q.get('id')
        mark, a = (k, q.get('openid')), ARTICLES.get(k)
        if path.startswith('pic/'):
            out = open(os.path.join(HERE, 'pic', os.path.basename(path)), 'rb').read()
        elif path == 'login':
            out = 'o' + hashlib.md5(q.get('name', '').encode()).hexdigest()[:12]
        elif a is None:
            out = json.dumps({'state': 'no such article'})
        elif path == 'article':
            a['click'] += 1
            out = json.dumps(dict(a, key=k, comment=len(COMMENTS[k]), iscollect=int(mark in COLLECTED)), ensure_ascii=False)
        elif path == 'comment':
            COMMENTS[k].append(q.get('content', ''))
            out = '评论成功'
        elif path == 'comments':
            out = json.dumps(COMMENTS[k], ensure_ascii=False)
        elif path == 'collect':
            (COLLECTED.add if q.get('type') == 'COLLECT' else COLLECTED.discard)(mark)
            out = '收藏成功' if mark in COLLECTED else '已取消收藏'
        self.send_response(200)
        self.end_headers()
        self.wfile.write(out if isinstance(out, bytes) else out.encode())


ThreadingHTTPServer(('localhost', 8765), Handler).serve_forever()
