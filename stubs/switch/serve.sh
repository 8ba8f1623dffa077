#!/usr/bin/env bash
# Stand-in for the switch server: python3's http.server on loopback answers R.string.switchurl
# (http://127.0.0.1:18080/switch.txt) with switch.txt beside this file, the switch text in gb2312
# as the app reads it. Runs until it is stopped.
exec python3 -m http.server 18080 --bind 127.0.0.1 --directory "$(dirname "$0")" >/dev/null 2>&1
