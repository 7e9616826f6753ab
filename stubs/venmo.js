// Stand-in for the Venmo API (a payment and sign-in service), for tests and the start command only.
// Users, balances, tokens, OAuth codes and friendships come from venmo-data.json; balances change
// in memory. Usage: node venmo.js PORT   (serves http://127.0.0.1:PORT/v1)
const http = require('http');
const fs = require('fs');
const path = require('path');
const data = require('./venmo-data.json');

const byId = (id) => data.users.find((u) => u.id === id);
const byToken = (token) => data.users.find((u) => u.token === token);

function profile(u, base) {
  return { id: u.id, username: u.username, first_name: u.first_name, last_name: u.last_name,
    display_name: u.display_name, about: u.about, profile_picture_url: `${base}/pictures/${u.id}.png` };
}

function reply(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

function payment(me, form) {
  const target = byId(form.get('user_id'));
  const amount = Number(form.get('amount'));
  if (!target || target === me || !(amount !== 0)) return [400, { error: { message: 'Payment failed: bad user or amount.' } }];
  // A negative amount charges the friend: it waits for them, so no money moves yet.
  let status = 'pending';
  if (amount > 0) {
    if (me.balance < amount) return [400, { error: { message: 'Payment failed: insufficient balance.' } }];
    me.balance -= amount;
    target.balance += amount;
    status = 'settled';
  }
  return [200, { data: { balance: me.balance.toFixed(2), payment: { status, amount: Math.abs(amount),
    action: amount > 0 ? 'pay' : 'charge', note: form.get('note'), actor: { id: me.id }, target: { user: { id: target.id } } } } }];
}

http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, `http://${req.headers.host}`);
    const base = `http://${req.headers.host}/v1`;
    const form = req.method === 'POST' ? new URLSearchParams(body) : url.searchParams;
    const picture = url.pathname.match(/^\/v1\/pictures\/(\w+)\.png$/);
    if (picture && byId(picture[1])) {
      res.writeHead(200, { 'Content-Type': 'image/png' });
      return fs.createReadStream(path.join(__dirname, 'pictures', `${picture[1]}.png`)).pipe(res);
    }
    if (url.pathname === '/v1/oauth/access_token' && req.method === 'POST') {
      const u = data.users.find((x) => x.code === form.get('code'));
      return u ? reply(res, 200, { access_token: u.token, user: profile(u, base) })
        : reply(res, 400, { error: { message: 'Invalid code.' } });
    }
    const me = byToken(form.get('access_token'));
    if (!me) return reply(res, 401, { error: { message: 'Invalid access token.' } });
    if (url.pathname === '/v1/me') {
      return reply(res, 200, { data: { balance: me.balance.toFixed(2),
        user: { ...profile(me, base), friends_count: me.friends.length } } });
    }
    const friends = url.pathname.match(/^\/v1\/users\/(\w+)\/friends$/);
    if (friends && byId(friends[1])) {
      const all = byId(friends[1]).friends;
      const limit = Number(url.searchParams.get('limit')) || data.page_size;
      const offset = Number(url.searchParams.get('offset')) || 0;
      const next = offset + limit < all.length
        ? `${base}/users/${friends[1]}/friends?limit=${limit}&offset=${offset + limit}` : null;
      return reply(res, 200, { data: all.slice(offset, offset + limit).map((id) => profile(byId(id), base)),
        pagination: { next } });
    }
    if (url.pathname === '/v1/payments' && req.method === 'POST') return reply(res, ...payment(me, form));
    reply(res, 404, { error: { message: 'Not found.' } });
  });
}).listen(Number(process.argv[2]), '127.0.0.1');
