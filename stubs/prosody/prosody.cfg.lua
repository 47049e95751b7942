-- Prosody (Debian's prosody 0.12) as the app's chat server, for the tests and the README's chat start (standin.ChatServer
-- starts it): the service messaging.example with its PubSub service pubsub.messaging.example, and messenger.example,
-- the bot's host. Only the address is local: one port of 127.0.0.1 (RAY_CHAT_PORT), data, certificate and log under
-- RAY_CHAT_DATA (target/prosody), all set by ChatServer.
run_as_root = true
pidfile = ENV_RAY_CHAT_DATA .. "/prosody.pid"
data_path = ENV_RAY_CHAT_DATA .. "/data"
plugin_paths = { ENV_RAY_CHAT_MODULES }
log = { info = ENV_RAY_CHAT_DATA .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_RAY_CHAT_PORT) }
c2s_require_encryption = true
s2s_ports = { }
http_ports = { }
https_ports = { }
component_ports = { }

-- the backend's chat client (standin.BotClient, the bot) makes the discussion nodes, which Prosody lets admins do
admins = { "bot@messenger.example" }
authentication = "internal_hashed"
allow_registration = false
certificates = ENV_RAY_CHAT_DATA
ssl = {
    certificate = ENV_RAY_CHAT_DATA .. "/chat.crt";
    key = ENV_RAY_CHAT_DATA .. "/chat.key";
}

modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "ping"; "smacks"; "posix";
}
modules_disabled = { "s2s" }

VirtualHost "messaging.example"
VirtualHost "messenger.example"

Component "pubsub.messaging.example" "pubsub"
    modules_enabled = { "ray_custom" }
