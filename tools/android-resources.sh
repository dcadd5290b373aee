#!/usr/bin/env bash
# Runs in each module's generate-sources phase (exec-maven-plugin; args: target, framework-res.apk,
# module folder), after maven-dependency-plugin
# has written target/aars-main.txt and target/aars-all.txt (':'-separated AAR paths, dependency order).
#  1. unpacks every AAR; puts classes.jar (+ libs/*.jar) of main-scope AARs into target/classes and of
#     test-only AARs into target/test-classes, so javac and surefire see them;
#  2. runs Debian's aapt (v1) once over src/main/res + every AAR's res (app first, then AARs in
#     dependency order; leftmost wins): writes the app's R.java, target/R.txt and target/app.ap_;
#  3. writes an R.java for every AAR package from the AAR's R.txt with the app's ids.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
target="$1"
framework="$2"
base="$(cd "$3" && pwd)"
AAPT="${AAPT:-aapt}"

command -v "$AAPT" >/dev/null || { echo "android-resources.sh: '$AAPT' not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-resources.sh: unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-resources.sh: $framework not found: apt-get install android-framework-res" >&2; exit 1; }

manifest="$base/src/main/AndroidManifest.xml"
res="$base/src/main/res"
assets="$base/src/main/assets"
gen="$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes"

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
app_pkg="$(pkg_of "$manifest")"

list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t main_aars < <(list "$target/aars-main.txt")
mapfile -t all_aars < <(list "$target/aars-all.txt")

# Library res written for aapt2; rewrite the few constructs aapt v1 rejects (same meaning):
#  <id name="x"/>                       -> <item type="id" name="x"/>
#  <attr format=".." name="android:x"/> -> <attr name="android:x"/>  (format on a framework attr)
#  "@id/x" in layouts etc.              -> "@+id/x"  (aapt v1 rejects forward references to ids)
sanitize() {
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

unpack() { # $1 = .aar, $2 = where its classes go; prints the unpacked folder
  local aar="$1" dest="$2" d
  d="$target/aars/$(basename "$aar" .aar)"
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -d "$d/res" ] && sanitize "$d/res"
    touch "$d/.unpacked"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    rc=0; unzip -qo "$j" -x 'META-INF/*' -d "$dest" 2>/dev/null || rc=$?
    [ "$rc" -eq 0 ] || [ "$rc" -eq 11 ] || { echo "android-resources.sh: unzip $j failed ($rc)" >&2; exit 1; }
  done
  echo "$d"
}

res_args=(-S "$res")
lib_dirs=()
n=0
for aar in "${main_aars[@]}"; do
  d="$(unpack "$aar" "$target/classes")"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  lib_dirs+=("$d")
done
for aar in "${all_aars[@]}"; do   # test-only AARs (e.g. androidx.test:monitor brought by Robolectric)
  [[ " ${main_aars[*]-} " == *" $aar "* ]] && continue
  unpack "$aar" "$target/test-classes" >/dev/null
done

asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")
rm -rf "$gen"; mkdir -p "$gen"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" --output-text-symbols "$target" -F "$target/app.ap_"

# R for each library package: only the symbols in that package's R.txt (AARs sharing a package are
# merged), with the app's final ids - as Gradle does. (aapt's --extra-packages would write the whole
# table into every package: 64 x 2 MB of R.java here, 10 s of javac.)
rm -rf "$target/rtxt"; mkdir -p "$target/rtxt"
for d in "${lib_dirs[@]}"; do
  p="$(pkg_of "$d/AndroidManifest.xml")"
  [ -s "$d/R.txt" ] && [ -n "$p" ] && [ "$p" != "$app_pkg" ] && cat "$d/R.txt" >> "$target/rtxt/$p"
done
n=0
for f in "$target/rtxt"/*; do
  [ -f "$f" ] || continue
  p="$(basename "$f")"; mkdir -p "$gen/${p//.//}"
  sort -u "$f" | awk -v pkg="$p" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3; if (!(k in val) || (k in done)) next; done[k] = 1
      if (!($2 in seen)) { seen[$2] = 1; order[++nt] = $2 }
      body[$2] = body[$2] "        public static " $1 " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= nt; i++) printf "    public static final class %s {\n%s    }\n", order[i], body[order[i]]
          print "}" }' "$target/R.txt" - > "$gen/${p//.//}/R.java"
  n=$((n + 1))
done
echo "android-resources.sh: target/app.ap_, R for $app_pkg and ${n} library packages, $(( ${#res_args[@]} / 2 )) res folders"
