#!/usr/bin/env bash
# Starts the stand-in for the remote debug server (written from the plug-in's side of the protocol)
# on loopback, with the settings in server.properties (or the file given as $1).
# Needs the plug-in installed in ~/.m2 first (mvn -B install -DskipTests at the root).
# It runs from copies of its dependencies (target/deps): the plug-in's jar in ~/.m2 may be installed
# anew while it runs, and classes it loads later would then come from a changed file.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/deps
mvn -B -q compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
	-DincludeScope=runtime -DoutputDirectory=target/deps
exec java -cp "target/classes:target/deps/*" com.ca.intertest.stubs.server.StandIn "${1:-server.properties}"
