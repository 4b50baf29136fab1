#!/bin/bash
# Stub server (issue 4): makes the TLS key + certificate for every host in stubs/server/hosts, as a PKCS12
# file that is both the server's keystore and the JVM's trust store (password changeit). Run by Maven
# (exec-maven-plugin, phase generate-test-resources) with the build directory as argument; skipped if the file exists.
set -e
target="${1:-target}"
p12="$target/stub-server.p12"
[ -f "$p12" ] && exit 0
mkdir -p "$target"
here="$(cd "$(dirname "$0")" && pwd)"
san=$(grep -v '^#' "$here/hosts" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
san="$san,ip:127.0.0.1"
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stub-server" -ext "SAN=$san" -ext "BC=ca:true" \
  -storetype PKCS12 -keystore "$p12.tmp" -storepass changeit -keypass changeit >/dev/null 2>&1
# The certificate also as a trusted-certificate entry, so any trust manager reading the store finds it.
keytool -exportcert -rfc -alias stub -keystore "$p12.tmp" -storepass changeit -file "$p12.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub-ca -file "$p12.crt" -storetype PKCS12 -keystore "$p12.tmp" -storepass changeit >/dev/null 2>&1
rm -f "$p12.crt"
mv "$p12.tmp" "$p12"
echo "[stub] made $p12 for $san"
