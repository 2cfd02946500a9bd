#!/usr/bin/env bash
# Makes the stand-in server's TLS keystore, with a SAN entry for every host in stubs/hosts.
# The test JVM trusts it through -Djavax.net.ssl.trustStore.
set -euo pipefail
T=$1; ADDR=${2:-127.0.0.1}; KS="$T/stub-server.jks"
mkdir -p "$T"
# the hosts file the test JVM reads: stubs/hosts, pointed at the server's loopback address
sed "s/^127\.0\.0\.1 /$ADDR /" stubs/hosts > "$T/hosts"
[ -f "$KS" ] && [ "$KS" -nt stubs/hosts ] && exit 0
rm -f "$KS"
SAN=$(awk '!/^#/ && NF==2 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
  -ext "SAN=$SAN,dns:localhost,ip:127.0.0.1" -keystore "$KS" -storepass changeit -keypass changeit -storetype JKS
