#!/usr/bin/env bash
# Builds the plug-in and runs its tests (the README's test command).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -f stubs/testingtools/pom.xml install
mvn -B verify
