#!/bin/sh
# Stand-in for Briverix's content server: serves the zips of make_content.sh with Python's
# http.server on a free loopback port.
#   stubs/content/serve.sh start   makes the zips if missing, starts the server, prints its URL
#   stubs/content/serve.sh stop    stops the server it started
# The printed URL (also in target/content-server/url) is what ContentDownloader.baseUrl is set to,
# e.g. with the start's -Dcontent.url=URL.
set -eu
root=$(cd "$(dirname "$0")/../.." && pwd)
dir=$root/target/content-server
case "${1:-}" in
start)
	[ -f "$dir/www/XPRTContentfilesforvideo.zip" ] || "$root/stubs/content/make_content.sh" "$dir/www" >&2
	port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
	python3 -m http.server "$port" --bind 127.0.0.1 --directory "$dir/www" > "$dir/server.log" 2>&1 &
	echo $! > "$dir/server.pid"
	url="http://127.0.0.1:$port/"
	for i in 1 2 3 4 5 6 7 8 9 10; do
		python3 -c "import urllib.request; urllib.request.urlopen('${url}XPRTContentfiles.zip')" 2>/dev/null && break
		sleep 0.5
	done
	echo "$url" > "$dir/url"
	echo "$url"
	;;
stop)
	if [ -f "$dir/server.pid" ]; then kill "$(cat "$dir/server.pid")"; rm -f "$dir/server.pid"; fi
	;;
*)
	echo "usage: $0 start|stop" >&2; exit 2
	;;
esac
