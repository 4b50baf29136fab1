#!/bin/bash
# Stub server: makes the TLS key + certificate for every host in stubs/server/hosts, as a PKCS12 file that is
# both the server's keystore and the JVM's trust store (password changeit). Run by Maven (exec-maven-plugin, phase
# generate-test-resources) with the build directory as argument.
# One certificate per machine and host list: it is made once in ~/.cache/stub-server/ (or $STUB_CERT_CACHE) and copied
# into each build directory, so test JVMs of different build directories trust whichever of them holds ports 80/443.
set -e
target="${1:-target}"
here="$(cd "$(dirname "$0")" && pwd)"
san=$(grep -v '^#' "$here/hosts" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
san="$san,ip:127.0.0.1"
cache="${STUB_CERT_CACHE:-$HOME/.cache/stub-server}"
mkdir -p "$cache" "$target"
shared="$cache/stub-server-$(echo "$san" | sha1sum | cut -c1-12).p12"
(
  flock 9
  if [ ! -f "$shared" ]; then
    rm -f "$shared.tmp" "$shared.crt"
    keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
      -dname "CN=stub-server" -ext "SAN=$san" -ext "BC=ca:true" \
      -storetype PKCS12 -keystore "$shared.tmp" -storepass changeit -keypass changeit >/dev/null 2>&1
    # The certificate also as a trusted-certificate entry, so any trust manager reading the store finds it.
    keytool -exportcert -rfc -alias stub -keystore "$shared.tmp" -storepass changeit -file "$shared.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stub-ca -file "$shared.crt" -storetype PKCS12 -keystore "$shared.tmp" -storepass changeit >/dev/null 2>&1
    rm -f "$shared.crt"
    mv "$shared.tmp" "$shared"
    echo "[stub] made $shared for $san"
  fi
) 9>"$cache/.lock"
if ! cmp -s "$shared" "$target/stub-server.p12"; then
  cp "$shared" "$target/stub-server.p12"
  echo "[stub] $target/stub-server.p12 <- $shared"
fi
