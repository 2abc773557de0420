#!/usr/bin/env bash
# Installs what the build and the backend need and is missing (Debian's aapt, android-framework-res,
# postgresql; parse-server by npm ci), starts PostgreSQL and parse-server on 127.0.0.1:1337, and
# waits for /parse/health. A second run while the server is up does nothing.
set -euo pipefail
cd "$(dirname "$0")"
health=http://127.0.0.1:1337/parse/health
if curl -sf "$health" >/dev/null 2>&1; then exit 0; fi

if ! command -v aapt >/dev/null || ! command -v pg_ctlcluster >/dev/null || ! command -v curl >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res postgresql curl >/dev/null
fi
[ -d node_modules ] || npm ci --no-audit --no-fund

service postgresql start >/dev/null
until runuser -u postgres -- pg_isready -q; do sleep 1; done
if runuser -u postgres -- createuser eventpicture 2>/dev/null; then
  echo "ALTER ROLE eventpicture PASSWORD :'password'" | runuser -u postgres -- psql -q -v password=eventpicture
fi
runuser -u postgres -- createdb -O eventpicture eventpicture 2>/dev/null || true

nohup node_modules/.bin/parse-server config.json >parse-server.log 2>&1 &
for _ in $(seq 60); do
  if curl -sf "$health" >/dev/null; then exit 0; fi
  sleep 1
done
echo "parse-server did not answer; see server/parse-server.log" >&2
exit 1
