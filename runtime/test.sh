#!/usr/bin/env bash
# Runs the tests of src/test/java inside the workbench that start.sh assembles (bundle com.ca.intertest.tests,
# application com.ca.intertest.tests.app). Ends with the line "N passed, N failed"; exits 1 when a test failed.
set -uo pipefail
here=$(cd "$(dirname "$0")" && pwd)
log=$here/target/test-run.log
mkdir -p "$here/target"
RUNTIME_TESTS=1 timeout -k 10 900 "$here/start.sh" "$@" 2>&1 | tee "$log"
rc=${PIPESTATUS[0]}
summary=$(grep -E '^[0-9]+ passed, [0-9]+ failed' "$log" | tail -1)
[ -n "$summary" ] || { summary="0 passed, 1 failed"; rc=1; }
echo "$summary"
exit $rc
