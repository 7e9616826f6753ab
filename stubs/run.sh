#!/usr/bin/env bash
# Starts the stand-in servers on 127.0.0.1, runs the command given (from the project's root), then
# stops them. Ports: Venmo 8761, the app's own server 8762, S3 (s3rver) 8763, Cognito 8764; the
# host in stubs/java/stubs/Host.java points the app's settings at them.
#   bash stubs/run.sh mvn test
set -u
cd "$(dirname "$0")"
[ -d node_modules/s3rver ] || npm ci --no-audit --no-fund --silent || exit 1
s3dir=$(mktemp -d)
node venmo.js 8761 &
node appserver.js 8762 &
node node_modules/s3rver/bin/s3rver.js -a 127.0.0.1 -p 8763 -d "$s3dir" --silent \
    --configure-bucket fwfpicture --allow-mismatched-signatures &
node cognito.js 8764 &
trap 'kill $(jobs -p) 2>/dev/null; rm -rf "$s3dir"' EXIT
for port in 8761 8762 8763 8764; do
    for try in $(seq 50); do (echo >/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
done
cd .. && "$@"
