#!/usr/bin/env bash
# Starts the WMS stand-in: Debian's MapServer (cgi-mapserver) behind a small CGI front, serving
# equar.map from this folder on http://127.0.0.1:${1:-47320}/wms? (R.string.web_path_default_wms_server).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
command -v mapserv >/dev/null || {
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cgi-mapserver; }
exec java "$here/../server/com/selrifen/stubs/WmsServer.java" "${1:-47320}" "$here"
