// Stand-in for the Cognito identity service, for tests and the start command only: it answers the
// two calls the AWS SDK makes for a pool without role ARNs, and hands out the key pair that the S3
// stand-in (s3rver) accepts. Usage: node cognito.js PORT
const http = require('http');
const crypto = require('crypto');

http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const call = JSON.parse(body || '{}');
    const target = String(req.headers['x-amz-target']);
    let reply;
    if (target.endsWith('.GetId') && call.IdentityPoolId) {
      reply = { IdentityId: `us-east-1:${crypto.randomUUID()}` };
    } else if (target.endsWith('.GetCredentialsForIdentity') && call.IdentityId) {
      reply = { IdentityId: call.IdentityId, Credentials: { AccessKeyId: 'S3RVER', SecretKey: 'S3RVER',
        SessionToken: crypto.randomBytes(16).toString('hex'), Expiration: Math.floor(Date.now() / 1000) + 3600 } };
    }
    res.writeHead(reply ? 200 : 400, { 'Content-Type': 'application/x-amz-json-1.1' });
    res.end(JSON.stringify(reply || { __type: 'InvalidParameterException', message: 'Unknown call.' }));
  });
}).listen(Number(process.argv[2]), '127.0.0.1');
