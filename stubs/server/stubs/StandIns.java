/*
 * Starts the stand-ins for the SOAP server, the map server and the seeder device on this machine.
 */
package stubs;

/**
 * Arguments: service port (8001), map server port (8002), seeder port (80); run from the project's
 * root, where stubs/server holds the data.
 */
public class StandIns {
    public static void main(String[] args) throws Exception {
        int servicePort = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
        int mapPort = args.length > 1 ? Integer.parseInt(args[1]) : 8002;
        int seederPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;

        new MobileService("stubs/server/data.json").start(servicePort);
        new MapServer("stubs/server").start(mapPort);
        new SeederDevice("admin", "PASSWORD_PLACEHOLDER", 0).start("127.0.0.1", seederPort);

        System.out.println("Service address: 127.0.0.1:" + servicePort + "  map address: 127.0.0.1:" + mapPort
                + "  seeder: 127.0.0.1:" + seederPort + "  (Ctrl-C stops them)");
    }
}
