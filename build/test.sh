#!/usr/bin/env bash
# Builds the plug-in and runs its tests (the README's test command): the unit tests with Maven,
# then the tests that need the running plug-in inside an Eclipse workbench (runtime/test.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -f stubs/testingtools/pom.xml install
mvn -B install
bash runtime/test.sh
