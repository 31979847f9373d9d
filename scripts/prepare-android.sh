#!/usr/bin/env bash
# Run by Maven in generate-sources: lays out the app's sources (less the files the pom leaves out),
# puts the AARs' classes on the class path, makes R and the resource apk with aapt, and writes the
# config Robolectric reads.  Args: basedir, target dir, app package, files not built.
set -euo pipefail
base=$1 target=$2 pkg=$3 notbuilt=${4:-}

# 1. The sources to build.
rm -rf "$target/app-src"
cp -r "$base/src/main/java" "$target/app-src"
for entry in $notbuilt; do rm -f "$target/app-src/${entry#*:}"; done

# 2. AAR classes: compile-scope ones into classes/, test-only ones into test-classes/.
mkdir -p "$target/aar" "$target/classes" "$target/test-classes"
compile=$(tr ':' '\n' < "$target/aar-compile.txt" | grep . || true)
all=$(tr ':' '\n' < "$target/aar-test.txt" | grep . || true)
res_args=() packages=()
for aar in $all; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # Debian's aapt resolves no @id/ that a layout declares further down (aapt2 does): declare it there.
    [ -d "$dir/res" ] && find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    if grep -qxF "$aar" <<< "$compile"; then out="$target/classes"; else out="$target/test-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
  fi
  grep -qxF "$aar" <<< "$compile" || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 3. R classes and the resource apk (the app's res comes first, so it wins).
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$target/app.ap_" "${assets[@]}"

# 4. What Robolectric loads.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=$pkg
EOF
