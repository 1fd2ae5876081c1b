#!/bin/sh
# Stand-in for runpy.sh with lib/python/upload-mongo-<type>.py: runs com.taldetec.ngs.stubs.AnnotationUpload from the stubs module
# (lib/java/stubs = stubs/target of the build, with its libraries in lib/).
root=$(cd "$(dirname "$0")/.." && pwd)
exec java -cp "$root/lib/java/stubs/*:$root/lib/java/stubs/lib/*" com.taldetec.ngs.stubs.AnnotationUpload "$@"
