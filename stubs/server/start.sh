#!/usr/bin/env bash
# Starts the stand-in for the remote debug server (written from the plug-in's side of the protocol)
# on loopback, with the settings in server.properties (or the file given as $1).
# Needs the plug-in installed in ~/.m2 first (mvn -B install -DskipTests at the root).
# It runs on a copy of the plug-in's jar: builds rewrite the one in ~/.m2 while the stand-in runs.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p target/lib
cp=target/classes
for jar in $(tr ':' '\n' < target/classpath.txt); do
	case "$jar" in
	*/com.ca.intertest-*.jar) cp "$jar" target/lib/ && jar=target/lib/$(basename "$jar") ;;
	esac
	cp=$cp:$jar
done
exec java -cp "$cp" com.ca.intertest.stubs.server.StandIn "${1:-server.properties}"
