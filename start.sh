#!/bin/sh
# The start (README): the article screen under Robolectric, reading commands on stdin.
cd "$(dirname "$0")" && mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp -Dmdep.includeScope=test </dev/null &&
exec java -Drobolectric.usePreinstrumentedJars=false -cp target/test-classes:target/classes:$(cat target/cp) org.junit.runner.JUnitCore com.dravinor.app.Start
