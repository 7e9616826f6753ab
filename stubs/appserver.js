// Stand-in for the app's own server (groups and transaction history), for tests and the start
// command only. Everything is kept in memory. Usage: node appserver.js PORT
const http = require('http');

const groups = [];
const transactions = [];
let nextGroupId = 1;

http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://127.0.0.1');
    const user = url.searchParams.get('user');
    const json = (value) => { res.writeHead(200, { 'Content-Type': 'application/json' }); res.end(JSON.stringify(value)); };
    if (req.method === 'POST' && url.pathname === '/editgroup') {
      // group_id 0 is a new group; any other id replaces that group.
      const group = JSON.parse(body);
      if (group.group_id === 0) group.group_id = nextGroupId++;
      const old = groups.findIndex((g) => g.group_id === group.group_id);
      if (old >= 0) groups[old] = group; else groups.push(group);
      return res.end('Accepted.');
    }
    if (req.method === 'POST' && url.pathname === '/transactions') {
      const f = new URLSearchParams(body);
      transactions.push({ originator: f.get('originator'), receiver: f.get('receiver'), amount: f.get('amount'),
        is_pay: f.get('isPay'), unixtime: f.get('unixtime'), note: f.get('note'), receipt_url: f.get('receiptUrl') });
      return res.end('Accepted.');
    }
    if (url.pathname === '/groups') {
      return json({ data: groups.filter((g) => g.creator === user || (g.members || []).some((m) => m.id === user)) });
    }
    if (url.pathname === '/transactions') {
      return json({ transactions: transactions.filter((t) => t.originator === user) });
    }
    res.writeHead(404);
    res.end('Not found.');
  });
}).listen(Number(process.argv[2]), '127.0.0.1');
