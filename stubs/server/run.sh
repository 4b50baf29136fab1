#!/bin/bash
# Stub server: runs it alone (needs root or CAP_NET_BIND_SERVICE for ports 80/443).
# Compiles stubs/server/java with javac against Gson from the local Maven repository, makes the certificate if needed,
# and starts stubserver.StubServer in the foreground (Ctrl-C stops it). Usage: stubs/server/run.sh [build dir, default target]
set -e
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
target="${1:-$root/target}"
gson="$(ls ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar)"
bash "$here/make-cert.sh" "$target"
mkdir -p "$target/stub-server-classes"
javac -nowarn -encoding UTF-8 -d "$target/stub-server-classes" -cp "$gson" "$here"/java/stubserver/*.java
exec java -cp "$target/stub-server-classes:$gson" -Dstub.data="$here/data" -Dstub.keystore="$target/stub-server.p12" stubserver.StubServer
