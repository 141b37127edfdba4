#!/bin/bash
# Native libraries the SDK loads (CoreImpl: "dfxjava", "opencv_java4") into $2/native, for java.library.path:
#   libdfxjava.so       the DFX engine stand-in, stubs/native/dfxjava.c built with gcc against the JDK's jni.h
#   libopencv_java4.so  the Linux OpenCV library bundled in the org.openpnp:opencv jar, for this machine's arch
# usage: native.sh <basedir> <build dir> <java.home> <opencv jar>
set -euo pipefail
base=$1; out=$2/native; jdk=$3; jar=$4
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libdfxjava.so" "$base/stubs/native/dfxjava.c"
case "$(uname -m)" in
  x86_64) arch=x86_64 ;;
  aarch64|arm64) arch=ARMv8 ;;
  *) echo "native.sh: no OpenCV library for $(uname -m)" >&2; exit 1 ;;
esac
unzip -p "$jar" "nu/pattern/opencv/linux/$arch/libopencv_java490.so" > "$out/libopencv_java4.so"
