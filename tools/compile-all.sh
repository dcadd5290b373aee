#!/usr/bin/env bash
# Compiles every source of a module (phone by default) and prints the count of errors in each file,
# most first, then the total. Run from the project's root: bash tools/compile-all.sh [phone|watch]
set -uo pipefail
module="${1:-phone}"
root="$(cd "$(dirname "$0")/.." && pwd)"
cd "$root"
exec 9>/tmp/compile-all.lock; flock 9   # one run at a time: they share the module's target/
mvn -q -B -pl "$module" -am generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/tmp/compile-all-mvn.log 2>&1 \
  || { cat /tmp/compile-all-mvn.log; exit 1; }
out="$(mktemp -d)"
find "$module/src/main/java" "$module/target/generated-sources" -name '*.java' > "$out/sources.txt"
[ "$module" = phone ] && find stubs/pdfviewer -name '*.java' >> "$out/sources.txt" 2>/dev/null
[ "$module" = watch ] && find stubs/wearable -name '*.java' >> "$out/sources.txt" 2>/dev/null
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$out/classes" \
  -cp "$module/target/classes:$(cat "$module/target/cp.txt")" @"$out/sources.txt" > "$out/javac.log" 2>&1
grep -oE '^[^ ]+\.java:[0-9]+: error' "$out/javac.log" | sed -E 's/:[0-9]+: error$//; s#^.*/src/main/java/##' \
  | sort | uniq -c | sort -rn
echo "total: $(grep -cE '\.java:[0-9]+: error' "$out/javac.log") errors (full log: $out/javac.log)"
