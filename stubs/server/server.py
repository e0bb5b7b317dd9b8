#!/usr/bin/env python3
# Local stand-in backend: a small replacement of the app's backend for local runs and tests on this
# machine only -- NOT the real service. Standard library only. Real state in memory; sample content
# from data.json next to this file. Images are solid-colour PNGs generated here (the steaming-function
# icons are function.png, the word "Funktion" on a transparent ground); uploads are kept in
# memory and served back. Codes for e-mail change and password reset are printed to stderr instead of
# being mailed. The demo user is demo@mail.example with the password secret1.
#
#   python3 stubs/server/server.py --port 18080
#
# Prints "listening on PORT" (also for --port 0, with the port chosen). GET / and /health answer "ok".
# POST /__reset puts the state back to the seed. Envelopes: {"data":...} on success; errors answer
# HTTP 200 with the envelope the client's parser of that path reads (see ROUTES: "c" = {"error":code},
# "list" = {"errors":[{status,code,title,detail}]}, "obj" = {"errors":{"status":code,"code":message}}).
import argparse, base64, hashlib, json, os, re, secrets, struct, sys, threading, time, zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
RECIPES = {r['id']: r for r in DATA['recipes']}
ALLERGENS = {a['id']: a for a in DATA['allergens']}
CATEGORIES = {c['id']: c for c in DATA['categories']}
FUNCTIONS = {s['id']: s for s in DATA['steaming_functions']}
LOCK = threading.RLock()
OPTS = None
S = None  # the state, see fresh_state()

# error codes (the client's ErrorMessages): -60000 session invalid (client logs out), -60002 recipe
# not found, -60006 internal error, -60012 rating input; the others show the title or a general text
E_AUTH, E_RECIPE, E_PARAM, E_TAKEN, E_CODE, E_PASSWORD, E_RATING, E_EMAIL, E_LOGIN, E_IMAGE = (
    '-60000', '-60002', '-60003', '-60007', '-60008', '-60011', '-60012', '-60016', '-60019', '-60020')


def log(*a):
    print(*a, file=sys.stderr, flush=True)


class ApiError(Exception):
    def __init__(self, code, title, status='422'):
        super().__init__(title)
        self.code, self.title, self.status = code, title, status


def hash_pw(pw, salt=None):
    salt = salt or secrets.token_hex(8)
    return salt + '$' + hashlib.sha256((salt + pw).encode()).hexdigest()


def check_pw(user, pw):
    stored = user.get('password') or ''
    return bool(stored) and hash_pw(pw, stored.split('$')[0]) == stored


def fresh_state():
    st = {'next_id': 1000, 'users': {}, 'tokens': {}, 'cookbook': {}, 'ratings': [], 'notes': {},
          'names': {}, 'email_codes': {}, 'reset_codes': {}, 'feedback': [], 'push_tokens': [], 'uploads': {}}
    st['users']['1'] = {'id': '1', 'name': 'Demo', 'email': 'demo@mail.example', 'provider': 'email',
                        'password': hash_pw('secret1'), 'image': '', 'social_key': ''}
    for i, r in enumerate(DATA['ratings']):
        st['ratings'].append(dict(r, id='s%d' % i, user_id=None, images=[]))
    return st


def new_id():
    S['next_id'] += 1
    return str(S['next_id'])


def new_code():
    return ''.join(secrets.choice('ABCDEFGHJKLMNPQRSTUVWXYZ23456789') for _ in range(6))


# ---- images -------------------------------------------------------------------------------------

PNG_CACHE = {}
with open(os.path.join(HERE, 'function.png'), 'rb') as f:
    FUNCTION_PNG = f.read()


def png(w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def generated_png(name):
    if name not in PNG_CACHE:
        d = hashlib.md5(name.encode()).digest()
        PNG_CACHE[name] = png(160, 120, tuple(60 + b % 160 for b in d[:3]))  # mid tones, told apart by name
    return PNG_CACHE[name]


def sniff(data, fallback):
    for magic, ctype, ext in ((b'\x89PNG', 'image/png', 'png'), (b'\xff\xd8', 'image/jpeg', 'jpg'),
                              (b'GIF8', 'image/gif', 'gif')):
        if data.startswith(magic):
            return ctype, ext
    if data[:4] == b'RIFF' and data[8:12] == b'WEBP':
        return 'image/webp', 'webp'
    return (fallback or 'application/octet-stream'), 'bin'


def store_upload(ctype, data):
    """Keeps an uploaded file; returns its id. The file is then served at upload_path(id)."""
    uid = new_id()
    ctype, ext = sniff(data, ctype)
    S['uploads'][uid] = {'type': ctype, 'ext': ext, 'b64': base64.b64encode(data).decode()}
    return uid


def upload_path(uid):
    u = S['uploads'].get(uid)
    return '/img/up%s.%s' % (uid, u['ext']) if u else ''


def drop_upload(uid):
    S['uploads'].pop(uid, None)


def absolutize(obj, base):
    """Strings starting with /img/ or /media/ become URLs of this server, as the client saw it."""
    if isinstance(obj, dict):
        return {k: absolutize(v, base) for k, v in obj.items()}
    if isinstance(obj, list):
        return [absolutize(v, base) for v in obj]
    if isinstance(obj, str) and (obj.startswith('/img/') or obj.startswith('/media/')):
        return base + obj
    return obj


# ---- request parsing ----------------------------------------------------------------------------

def parse_multipart(body, ctype, fields, files):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        return
    for part in body.split(b'--' + m.group(1).encode())[1:]:
        if part.startswith(b'--'):
            break
        head, _, content = part[2:].partition(b'\r\n\r\n')
        if content.endswith(b'\r\n'):
            content = content[:-2]
        headers = {}
        for line in head.decode('utf-8', 'replace').split('\r\n'):
            k, _, v = line.partition(':')
            headers[k.strip().lower()] = v.strip()
        disp = headers.get('content-disposition', '')
        name = re.search(r'\bname="([^"]*)"', disp)
        if not name:
            continue
        part_type = headers.get('content-type', '')
        if 'filename=' in disp or part_type.startswith('image/') or part_type == 'application/octet-stream':
            if content:
                files.setdefault(name.group(1), []).append((part_type, content))
        else:
            fields[name.group(1)] = content.decode('utf-8', 'replace')


class Req:
    def __init__(self, method, params, files, user, base):
        self.method, self.p, self.files, self.user, self.base = method, params, files, user, base

    def get(self, key, default=''):
        return (self.p.get(key) or default).strip()

    def need_user(self):
        if not self.user:
            raise ApiError(E_AUTH, 'Nicht angemeldet oder Sitzung abgelaufen', '401')
        return self.user

    def file_list(self, prefix):
        """Files of every field named prefix, prefix[], prefix[0], ... in the order sent."""
        return [f for k, v in self.files.items() if k == prefix or k.startswith(prefix + '[') for f in v]


# ---- views of the data --------------------------------------------------------------------------

def user_public(u):
    return {'name': u['name'], 'image': upload_path(u['image']) if u['image'] else ''}


def user_details(u):
    return {'id': u['id'], 'name': u['name'], 'email': u['email'],
            'image': upload_path(u['image']) if u['image'] else '', 'provider': u['provider']}


def login_data(u):
    token = secrets.token_hex(20)
    S['tokens'][token] = u['id']
    return {'token': token, 'name': u['name'], 'email': u['email'],
            'image': upload_path(u['image']) if u['image'] else ''}


def custom_name(user, sf_id):
    entry = S['names'].get('%s:%s' % (user['id'], sf_id)) if user else None
    return entry['name'] if entry else ''


def function_view(sf, user):
    return dict(sf, custom_name=custom_name(user, sf['id']))


def recipe_ratings(rid):
    return [r for r in S['ratings'] if r['recipe_id'] == rid]


def average(rid):
    stars = [r['stars'] for r in recipe_ratings(rid)]
    return ('%.2f' % (sum(stars) / len(stars))) if stars else '0'


def user_flags(r, user):
    uid = user['id'] if user else None
    note = S['notes'].get('%s:%s' % (uid, r['id'])) if uid else None
    return {'is_in_cookbook': '1' if uid and r['id'] in S['cookbook'].get(uid, []) else '0',
            'is_rated': '1' if uid and any(x['user_id'] == uid for x in recipe_ratings(r['id'])) else '0',
            'note': note['note'] if note else '',
            'note_images': [{'id': i, 'image': upload_path(i)} for i in note['images']] if note else []}


def recipe_full(r, user):
    out = {k: v for k, v in r.items() if k not in ('categories', 'allergens', 'preparations')}
    out['categories'] = [CATEGORIES[c] for c in r['categories']]
    out['allergens'] = [ALLERGENS[a] for a in r['allergens']]
    out['preparations'] = []
    for p in r['preparations']:
        q = {k: v for k, v in p.items() if k != 'steaming_function_id'}
        sf = FUNCTIONS.get(p.get('steaming_function_id', ''))
        if sf:
            q['steaming_function'] = {'id': sf['id'], 'name': sf['name'], 'custom_name': custom_name(user, sf['id']),
                                      'image': sf['image'], 'short_description': sf['short_description']}
        out['preparations'].append(q)
    out['average_recipe_rating'] = average(r['id'])
    out.update(user_flags(r, user))
    return out


QUICK_KEYS = ('id', 'name', 'sub_headline', 'description', 'tags', 'image', 'cooking_time', 'display_cooking_time',
              'difficulty', 'calories', 'people', 'is_activated', 'is_free', 'created_at')


def recipe_item(r, user):
    out = {k: r[k] for k in QUICK_KEYS if k in r}
    out['categories'] = [CATEGORIES[c] for c in r['categories']]
    out['allergens'] = [ALLERGENS[a] for a in r['allergens']]
    out['average_recipe_rating'] = average(r['id'])
    flags = user_flags(r, user)
    out['is_in_cookbook'], out['is_rated'] = flags['is_in_cookbook'], flags['is_rated']
    return out


def review(x, user):
    author = S['users'].get(x['user_id']) if x['user_id'] else None
    return {'id': x['id'], 'user': user_public(author) if author else x['user'], 'comment': x['comment'],
            'stars': x['stars'], 'created_at': x['created_at'],
            'is_mine': '1' if user and x['user_id'] == user['id'] else '0',
            'images': [{'id': i, 'image': upload_path(i)} for i in x['images']]}


def find_recipe(rid):
    r = RECIPES.get(rid)
    if not r:
        raise ApiError(E_RECIPE, 'Rezept nicht gefunden', '404')
    return r


def ids(value):
    return [v.strip() for v in value.split(',') if v.strip()]


def to_int(value, default):
    try:
        return int(float(value))
    except (TypeError, ValueError):
        return default


def parse_time(value):
    try:
        return time.mktime(datetime.strptime(value, '%Y-%m-%d %H:%M:%S').timetuple())
    except (TypeError, ValueError):
        return 0  # no usable date: everything counts as new


def created_seconds(item):
    # as the app reads created_at: ten digits are seconds, otherwise milliseconds
    value = to_int(item['created_at'], 0)
    return value if len(str(value)) == 10 else value / 1000


def find_email(email, exclude=None):
    email = email.lower()
    return next((u for u in S['users'].values() if u['email'].lower() == email and u['id'] != exclude), None)


# ---- handlers -----------------------------------------------------------------------------------

ROUTES = []


def route(method, pattern, style='c'):
    def deco(fn):
        ROUTES.append((method, re.compile('^' + pattern + '$'), style, fn))
        return fn
    return deco


@route('GET', 'v1/news')
def news(req):
    return DATA['news']


@route('GET', 'v1/steam-cooking-categories')
def steam_cooking_categories(req):
    return DATA['steam_cooking_categories']


@route('GET', 'v1/steaming-function')
def steaming_functions(req):
    return [function_view(sf, req.user) for sf in DATA['steaming_functions']]


@route('POST', 'v1/steaming-function/([^/]+)/name')
def steaming_function_name(req, sf_id):
    user = req.need_user()
    if sf_id not in FUNCTIONS:
        raise ApiError(E_PARAM, 'Unbekannte Garfunktion', '404')
    key = '%s:%s' % (user['id'], sf_id)
    if req.get('name'):
        S['names'][key] = {'name': req.get('name'), 'alias_id': req.get('alias_id')}
    else:
        S['names'].pop(key, None)  # an empty name goes back to the original one
    return {}


@route('GET', 'v1/faq-categories')
def faq_categories(req):
    return DATA['faq_categories']


@route('GET', 'v1/imprint')
def imprint(req):
    return {'imprint': DATA['imprint']}


@route('GET', 'v1/tos', 'list')
def tos(req):
    return {'tos': DATA['tos']}


@route('GET', 'v1/allergens')
def allergens(req):
    return DATA['allergens']


@route('GET', 'v1/video-categories', 'list')
def video_categories(req):
    return DATA['video_categories']


@route('GET', 'v1/badges')
def badges(req):
    since = parse_time(req.get('last_check'))
    articles = [a for c in DATA['steam_cooking_categories'] for a in c['steam_cookings']]
    return {'news': sum(1 for n in DATA['news'] if created_seconds(n) > since),
            'recipes': sum(1 for r in DATA['recipes'] if created_seconds(r) > since),
            'steam-cooking': sum(1 for a in articles if created_seconds(a) > since)}


@route('GET', 'v1/recipes/meta')
def recipes_meta(req):
    return dict(DATA['meta'], categories=DATA['categories'], allergens=DATA['allergens'])


@route('GET', 'v1/recipes/quicklist', 'list')
def quicklist(req):
    out = []
    without, cats, levels = set(ids(req.get('allergens'))), set(ids(req.get('categories'))), set(ids(req.get('difficulty')))
    lo, hi = to_int(req.get('min_calories'), 0), to_int(req.get('max_calories'), 0)
    for r in DATA['recipes']:
        kcal = to_int(r['calories'], 0)
        if (without & set(r['allergens']) or (cats and not cats & set(r['categories']))
                or (levels and r['difficulty'] not in levels) or kcal < lo or (hi > 0 and kcal > hi)):
            continue
        out.append(recipe_item(r, req.user))
    return out


@route('GET', 'v1/recipes/([^/]+)')
def recipe(req, rid):
    return recipe_full(find_recipe(rid), req.user)


@route('GET', 'v1/recipes/([^/]+)/ratings')
def ratings(req, rid):
    find_recipe(rid)
    return [review(x, req.user) for x in reversed(recipe_ratings(rid))]


@route('POST', 'v1/recipes/([^/]+)/ratings')
def rate(req, rid):
    user = req.need_user()
    find_recipe(rid)
    stars = to_int(req.get('stars'), 0)
    if not 1 <= stars <= 5:
        raise ApiError(E_RATING, 'Bitte 1 bis 5 Sterne vergeben')
    mine = next((x for x in recipe_ratings(rid) if x['user_id'] == user['id']), None)
    if not mine:
        mine = {'id': new_id(), 'recipe_id': rid, 'user_id': user['id'], 'user': None, 'images': []}
        S['ratings'].append(mine)
    mine.update(stars=stars, comment=req.get('comment'), created_at=datetime.now().strftime('%d.%m.%Y'))
    mine['images'] += [store_upload(t, d) for t, d in req.file_list('images')]
    return {}


@route('POST', 'v1/recipes/([^/]+)/note')
def note(req, rid):
    user = req.need_user()
    find_recipe(rid)
    entry = S['notes'].setdefault('%s:%s' % (user['id'], rid), {'note': '', 'images': []})
    new_images = [store_upload(t, d) for t, d in req.file_list('images')]
    if req.get('note') or not new_images:  # a photo-only save sends "" and keeps the text
        entry['note'] = req.get('note')
    entry['images'] += new_images
    return {}


@route('DELETE', 'v1/recipes/rating/image/([^/]+)')
def delete_rating_image(req, image_id):
    user = req.need_user()
    for x in S['ratings']:
        if x['user_id'] == user['id'] and image_id in x['images']:
            x['images'].remove(image_id)
            drop_upload(image_id)
            return {}
    raise ApiError(E_IMAGE, 'Bild nicht gefunden', '404')


@route('DELETE', 'v1/recipes/image/([^/]+)')
def delete_note_image(req, image_id):
    user = req.need_user()
    for key, entry in S['notes'].items():
        if key.startswith(user['id'] + ':') and image_id in entry['images']:
            entry['images'].remove(image_id)
            drop_upload(image_id)
            return {}
    raise ApiError(E_IMAGE, 'Bild nicht gefunden', '404')


@route('GET', 'v1/users/recipes/cookbook', 'list')
def cookbook(req):
    user = req.need_user()
    return [recipe_full(RECIPES[rid], user) for rid in S['cookbook'].get(user['id'], []) if rid in RECIPES]


@route('POST', 'v1/users/recipes')
def cookbook_set(req):
    user = req.need_user()
    rid = find_recipe(req.get('recipe_id'))['id']
    book = S['cookbook'].setdefault(user['id'], [])
    if req.get('is_in_cookbook') == '1':
        if rid not in book:
            book.append(rid)
    elif rid in book:
        book.remove(rid)
    return {}


@route('POST', 'v1/users/login', 'list')
def login(req):
    u = find_email(req.get('email'))
    if not u or u['provider'] != 'email' or not check_pw(u, req.p.get('password', '')):
        raise ApiError(E_LOGIN, 'E-Mail-Adresse oder Passwort ist falsch', '401')
    return login_data(u)


@route('POST', 'v1/users/register', 'list')
def register(req):
    name, email, password = req.get('name'), req.get('email'), req.p.get('password', '')
    if not name or '@' not in email or not password:
        raise ApiError(E_PARAM, 'Name, E-Mail-Adresse und Passwort sind nötig')
    if find_email(email):
        raise ApiError(E_TAKEN, 'Diese E-Mail-Adresse ist bereits registriert')
    uid = new_id()
    files = req.file_list('image')
    S['users'][uid] = {'id': uid, 'name': name, 'email': email, 'provider': 'email', 'password': hash_pw(password),
                       'image': store_upload(*files[0]) if files else '', 'social_key': ''}
    return login_data(S['users'][uid])


@route('POST', 'v1/users/social-login', 'list')
def social_login(req):
    provider, token = req.get('provider'), req.get('token')
    if provider not in ('facebook', 'google') or not token:
        raise ApiError(E_LOGIN, 'Anmeldung über %s fehlgeschlagen' % (provider or 'Anbieter'), '401')
    key = provider + ':' + token  # stand-in: no check with the provider, the token names the account
    u = next((u for u in S['users'].values() if u['social_key'] == key), None)
    if not u:
        uid = new_id()
        u = S['users'][uid] = {'id': uid, 'name': '%s-Nutzer %s' % (provider.capitalize(), uid), 'email': '',
                               'provider': provider, 'password': '', 'image': '', 'social_key': key}
    return login_data(u)


@route('GET', 'v1/users/details', 'list')
def details(req):
    return user_details(req.need_user())


@route('POST', 'v1/users/details')
def details_set(req):
    user = req.need_user()
    if not req.get('name'):
        raise ApiError(E_PARAM, 'Bitte einen Namen angeben')
    user['name'] = req.get('name')
    return user_details(user)


@route('POST', 'v1/users/image')
def user_image(req):
    user = req.need_user()
    files = req.file_list('image') or [f for v in req.files.values() for f in v]
    if not files:
        raise ApiError(E_PARAM, 'Kein Bild erhalten')
    if user['image']:
        drop_upload(user['image'])
    user['image'] = store_upload(*files[0])
    return user_details(user)


@route('POST', 'v1/users/push-token')
def push_token(req):
    if not req.get('token'):
        raise ApiError(E_PARAM, 'Kein Token erhalten')
    entry = {'token': req.get('token'), 'user_id': req.user['id'] if req.user else None}
    if entry not in S['push_tokens']:
        S['push_tokens'].append(entry)
    return {}


@route('GET', 'v1/users/push-token')
def push_token_show(req):
    # the tokens stored for the calling user; the app never reads them (for tests)
    user = req.need_user()
    return [e['token'] for e in S['push_tokens'] if e['user_id'] == user['id']]


@route('POST', 'v1/feedback')
def feedback(req):
    msg = {k: req.get(k) for k in ('name', 'email', 'message')}
    if not all(msg.values()):
        raise ApiError(E_PARAM, 'Name, E-Mail-Adresse und Nachricht sind nötig')
    msg['user_id'], msg['created_at'] = (req.user['id'] if req.user else None), int(time.time())
    S['feedback'].append(msg)
    log('feedback from %s <%s>: %s' % (msg['name'], msg['email'], msg['message']))
    return {}


@route('GET', 'v1/users/email-token')
def email_token_request(req):
    user = req.need_user()
    code = S['email_codes'][user['id']] = new_code()
    log('e-mail change code for %s (user %s): %s' % (user['email'] or '-', user['id'], code))
    return {}


@route('POST', 'v1/users/email-token')
def email_token_change(req):
    user = req.need_user()
    email = req.get('email')
    if not req.get('email_token') or S['email_codes'].get(user['id']) != req.get('email_token').upper():
        raise ApiError(E_CODE, 'Der Code ist falsch oder abgelaufen')
    if '@' not in email:
        raise ApiError(E_PARAM, 'Bitte eine gültige E-Mail-Adresse angeben')
    if find_email(email, exclude=user['id']):
        raise ApiError(E_TAKEN, 'Diese E-Mail-Adresse ist bereits registriert')
    user['email'] = email
    del S['email_codes'][user['id']]
    return {}


@route('POST', 'v1/users/password', 'obj')
def password_change(req):
    user = req.need_user()
    if not check_pw(user, req.p.get('password', '')):
        raise ApiError(E_PASSWORD, 'Das bisherige Passwort ist falsch')
    if not req.p.get('new_password'):
        raise ApiError(E_PARAM, 'Bitte ein neues Passwort angeben')
    if req.p.get('password_confirmation') != req.p['new_password']:
        raise ApiError(E_PARAM, 'Die Passwörter stimmen nicht überein')
    user['password'] = hash_pw(req.p['new_password'])
    return {}


@route('GET', 'v1/users/password-token')
def password_token_request(req):
    u = find_email(req.get('email'))
    if not u or u['provider'] != 'email':
        raise ApiError(E_EMAIL, 'Zu dieser E-Mail-Adresse gibt es kein Konto', '404')
    code = S['reset_codes'][u['id']] = new_code()
    log('password reset code for %s: %s' % (u['email'], code))
    return {}


@route('POST', 'v1/users/password-token', 'obj')
def password_token_reset(req):
    u = find_email(req.get('email'))
    if not u or not req.get('password_token') or S['reset_codes'].get(u['id']) != req.get('password_token').upper():
        raise ApiError(E_CODE, 'Der Code ist falsch oder abgelaufen')
    if not req.p.get('new_password'):
        raise ApiError(E_PARAM, 'Bitte ein neues Passwort angeben')
    u['password'] = hash_pw(req.p['new_password'])
    del S['reset_codes'][u['id']]
    return {}


def error_body(style, e):
    if style == 'list':
        return {'errors': [{'status': e.status, 'code': e.code, 'title': e.title, 'detail': e.title}]}
    if style == 'obj':
        return {'errors': {'status': e.code, 'code': e.title}}
    return {'error': e.code, 'message': e.title}


# ---- HTTP ---------------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    server_version = 'LocalBackendStandIn/1'

    def reply(self, status, body, ctype='application/json; charset=utf-8'):
        if not isinstance(body, bytes):
            body = (json.dumps(body, ensure_ascii=False) if ctype.startswith('application/json') else body).encode()
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def handle_any(self):
        global S
        url = urlsplit(self.path)
        path = url.path.rstrip('/') or '/'
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if path in ('/', '/health'):
            return self.reply(200, 'ok', 'text/plain; charset=utf-8')
        if path == '/__reset' and self.command == 'POST':
            with LOCK:
                S = fresh_state()
            return self.reply(200, {'data': {}})
        m = re.match(r'^/img/(?:up(\d+)\.\w+|([\w.-]+)\.png)$', path)
        if m and self.command == 'GET':
            with LOCK:
                up = S['uploads'].get(m.group(1)) if m.group(1) else None
            if up:
                return self.reply(200, base64.b64decode(up['b64']), up['type'])
            if m.group(2):
                if m.group(2).startswith('function-'):  # the app tints these icons white
                    return self.reply(200, FUNCTION_PNG, 'image/png')
                return self.reply(200, generated_png(m.group(2)), 'image/png')
        i = path.find('/v1/')
        if i < 0:
            return self.reply(404, {'error': '-60001', 'message': 'unknown path ' + path})
        api_path = path[i + 1:]
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        files = {}
        ctype = self.headers.get('Content-Type', '')
        if ctype.startswith('multipart/form-data'):
            parse_multipart(body, ctype, params, files)
        elif body:
            params.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
        allowed = False
        for method, rx, style, fn in ROUTES:
            m = rx.match(api_path)
            if not m:
                continue
            allowed = True
            if method != self.command:
                continue
            with LOCK:
                auth = self.headers.get('Authorization', '')
                token = auth[7:].strip() if auth.startswith('Bearer ') else ''
                user = S['users'].get(S['tokens'].get(token, ''))
                host = self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_address[1]
                req = Req(self.command, params, files, user, 'http://' + host)
                try:
                    result = {'data': fn(req, *m.groups())}
                except ApiError as e:
                    result = error_body(style, e)
                result = absolutize(result, req.base)
            return self.reply(200, result)
        if allowed:
            return self.reply(405, {'error': '-60001', 'message': 'method %s not allowed on %s' % (self.command, path)})
        return self.reply(404, {'error': '-60001', 'message': 'unknown path ' + path})

    def dispatch(self):
        try:
            self.handle_any()
        except Exception as e:  # keep serving; the client sees an internal server error
            log('error on %s %s: %r' % (self.command, self.path, e))
            try:
                self.reply(500, {'error': '-60006', 'message': 'internal error'})
            except OSError:
                pass

    do_GET = do_POST = do_DELETE = dispatch

    def log_message(self, fmt, *args):
        if not OPTS.quiet:
            log('%s %s' % (self.address_string(), fmt % args))


def main():
    global OPTS, S
    ap = argparse.ArgumentParser(description='Local stand-in of the app backend (not the real service).')
    ap.add_argument('--port', type=int, default=18080, help='port on 127.0.0.1; 0 picks a free one')
    ap.add_argument('--quiet', action='store_true', help='no request log on stderr')
    OPTS = ap.parse_args()
    S = fresh_state()
    httpd = ThreadingHTTPServer(('127.0.0.1', OPTS.port), Handler)
    httpd.daemon_threads = True
    print('listening on %d' % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
