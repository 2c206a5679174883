#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies
# has copied the AARs to target/aar/main/*.aar (compile scope) and target/aar/test/*.aar (test scope).
#  1. unpacks every AAR into target/aar/unpacked/<scope>/<name>/
#  2. puts each AAR's classes.jar (and libs/*.jar) on the class path by extracting the classes
#     into target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  3. runs Debian's aapt over the app's res + every AAR's non-empty res/, generating R.java for the
#     app package and (--extra-packages) for every AAR that has resources, and the resource APK
#     target/resources.ap_ (with the app's assets) that Robolectric loads (test_config.properties).
# Usage: android-prepare.sh <project.basedir> <project.build.directory> <java.home>
set -euo pipefail
base=$1 target=$2 jhome=$3
JAR="$jhome/bin/jar"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" = 0 ]; then
    bash "$base/build/install-android-tools.sh"
  else
    echo "aapt or $FRAMEWORK_RES missing: run (as root) build/install-android-tools.sh" >&2; exit 1
  fi
fi

unpack_scope() { # $1=scope (main|test) $2=classes dir
  local scope=$1 classes=$2 aar name dir
  mkdir -p "$classes"
  rm -rf "$target/aar/unpacked/$scope"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar/unpacked/$scope/$name"
    mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$aar")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$classes" && "$JAR" xf "$j"); fi
    done
  done
  rm -rf "$classes/META-INF/MANIFEST.MF"
}
unpack_scope main "$target/classes"
unpack_scope test "$target/test-classes"

# aapt: app resources first (first -S wins), then each library that has resources.
args=(package -f -m --auto-add-overlay
      -M "$base/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK_RES"
      -S "$base/src/main/res")
pkgs=()
for dir in "$target/aar/unpacked/main"/*/; do
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    args+=(-S "${dir}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
args+=(--extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_")
"$AAPT" "${args[@]}"
echo "android-prepare: R for app + ${#pkgs[@]} library packages ($extra); resource apk $target/resources.ap_"
