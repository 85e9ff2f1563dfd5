#!/bin/bash
# ejabberdctl for the stand-in chat server that start.sh runs (its node, its config).
exec ejabberdctl --node stubchat@localhost --ctl-config /dev/null "$@"
