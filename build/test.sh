#!/usr/bin/env bash
# Builds the plug-in and runs its tests (the README's test command): the unit tests with Maven,
# the debug server stand-in's tests, then the tests that need the running plug-in inside an
# Eclipse workbench (runtime/test.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -f stubs/testingtools/pom.xml install
# the plug-in is installed, for the debug server stand-in that speaks through its message classes
mvn -B install
mvn -B -f stubs/server/pom.xml verify
bash runtime/test.sh
