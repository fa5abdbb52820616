#!/bin/sh
# Stand-in for the portal's story feed (https://portal.example/api/stories.json, out of reach here):
# serves stubs/feed/api/stories.json, a file that you write, at
# http://127.0.0.1:PORT/api/stories.json with python3's http.server (PORT: the first argument, else 8000).
mkdir -p "$(dirname "$0")/feed/api" && cd "$(dirname "$0")/feed" && exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1
