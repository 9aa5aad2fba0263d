#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the dependency plugin listed, puts their
# classes on the class path (test-only ones on the test class path) and runs Debian's aapt over the
# app's resources and theirs, which writes the R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
target=target
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
packages=()
for aar in $(tr ':' ' ' < "$target/test-aars.txt"); do
    dir="$target/aars/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out="$target/classes"
    grep -q "$aar" "$target/aars.txt" || out="$target/test-classes"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # The support library's resources clash with AndroidX's; its R still gets every id.
    if [ -d "$dir/res" ] && [[ "$aar" != */com/android/support/* ]]; then
        res+=(-S "$dir/res")
    fi
    # androidx.cardview.R is the project's own class (src/main/java/androidx/cardview/R.java).
    if [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
