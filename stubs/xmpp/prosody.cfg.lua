-- Configuration of Debian's prosody (0.12), the real XMPP server of the app's private chat
-- (Smack 3.2.1 in ui/msg/XmppConnectionMgr; host and port from the setting velbetix.xmpp, e.g. 127.0.0.1:5222).
-- Started from the repository's root folder:  prosody -F --config stubs/xmpp/prosody.cfg.lua
-- (port 5222, or VELBETIX_XMPP_PORT). The tests start it so themselves (src/test/java/com/velbetix/XmppServer.java).
-- 127.0.0.1 only; in-band registration on; plain authentication without TLS, since Smack 3.2.1 has no SCRAM.
-- Accounts and the pid file live in target/prosody (relative to the folder it is started from); the backend
-- stand-in's GetAddress route looks there to know whether a user has an XMPP account.

-- .ci/run and the tests may run as root here; prosody refuses that unless told.
run_as_root = true
data_path = "target/prosody"
pidfile = "prosody.pid"
certificates = "."
log = { { levels = { min = "info" }, to = "console" } }

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_VELBETIX_XMPP_PORT) or 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
c2s_direct_tls_ports = { }
legacy_ssl_ports = { }

modules_enabled = {
    "roster";
    "saslauth";
    "disco";
    "ping";
    "register";
    "offline";
    "posix";
}
modules_disabled = { "s2s"; "tls" }

allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

-- JIDs are {user objectId}@127.0.0.1: Smack takes the host of velbetix.xmpp as the domain, and the
-- backend stand-in's GetAddress answers the same domain.
VirtualHost "127.0.0.1"
