#!/usr/bin/env bash
# Makes the stand-in server's TLS keystore, with a SAN entry for every host in stubs/hosts.
# The test JVM trusts it through -Djavax.net.ssl.trustStore.
set -euo pipefail
T=$1; KS="$T/stub-server.jks"
[ -f "$KS" ] && [ "$KS" -nt stubs/hosts ] && exit 0
rm -f "$KS"; mkdir -p "$T"
SAN=$(awk '!/^#/ && NF==2 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
  -ext "SAN=$SAN,dns:localhost,ip:127.0.0.1" -keystore "$KS" -storepass changeit -keypass changeit -storetype JKS
