#!/usr/bin/env bash
# Starts the stand-in for the remote debug server (written from the plug-in's side of the protocol)
# on loopback, with the settings in server.properties (or the file given as $1).
# Needs the plug-in installed in ~/.m2 first (mvn -B install -DskipTests at the root).
set -euo pipefail
cd "$(dirname "$0")"
exec mvn -B -q compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.args="${1:-server.properties}"
