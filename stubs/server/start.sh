#!/usr/bin/env bash
# Starts the stand-in for the remote debug server (written from the plug-in's side of the protocol)
# on loopback, with the settings in server.properties (or the file given as $1).
# Needs the plug-in installed in ~/.m2 first (mvn -B install -DskipTests at the root). It runs from
# copies of its jars in target/lib, so a later install of the plug-in doesn't pull them from under it.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/lib
mvn -B -q compile dependency:copy-dependencies -DoutputDirectory=target/lib -DincludeScope=runtime
exec java -cp "target/classes:target/lib/*" com.ca.intertest.stubs.server.StandIn "${1:-server.properties}"
