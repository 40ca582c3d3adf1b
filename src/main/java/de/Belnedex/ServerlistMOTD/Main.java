/*
 * Plugin entry point that greets known visitors by name in the server list. onEnable sets config
 * defaults, registers the join/quit listener and this class, then loads IP_UUID.dat into userData
 * and UUID_NAME.dat into UUIDtoName. Each ping normalizes the address like the join handler and
 * looks it up in both maps; onDisable writes the maps back as key=value lines.
 */
package de.Belnedex.ServerlistMOTD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{

    /**
     * Normalized address to UUID text, filled from IP_UUID.dat when the plugin starts.
     */
    public static Map<String, String> userData = new HashMap<String, String>();
    public static Map<String, String> UUIDtoName = new HashMap<String, String>();

    @Override
    public void onDisable(){

        File f = new File("plugins/ServerlistMOTD/IP_UUID.dat");

        try{

            FileOutputStream fos = new FileOutputStream(f);
            fos.flush();
            fos.close();

            PrintWriter pw = new PrintWriter(f);

            for(Map.Entry<String, String> entry : userData.entrySet()) {
                pw.println(entry.getKey() + "=" + entry.getValue());
            }

            pw.flush();
            pw.close();

        } catch (IOException ioe){
            ioe.printStackTrace();
        }

        File f2 = new File("plugins/ServerlistMOTD/UUID_NAME.dat");

        try{

            FileOutputStream fos2 = new FileOutputStream(f2);
            fos2.flush();
            fos2.close();

            PrintWriter pw2 = new PrintWriter(f2);

            for(Map.Entry<String, String> entry : UUIDtoName.entrySet()) {
                pw2.println(entry.getKey() + "=" + entry.getValue());
            }

            pw2.flush();
            pw2.close();

        } catch (IOException ioe2){
            ioe2.printStackTrace();
        }

    }

    private void Config(){

        // Reloading first means addDefault with copyDefaults only fills keys missing from
        // config.yml, keeping edited values; saveConfig then writes the merged result.
        this.reloadConfig();
        this.getConfig().options().header(" [ Config ] | variables: %player%");

        this.getConfig().addDefault("Motd.NameAvailable","&aWelcome, %player%!");
        this.getConfig().addDefault("Motd.NameNotAvailable","&aWelcome newbie!");

        this.getConfig().options().copyDefaults(true);
        this.saveConfig();
    }

    @Override
    public void onEnable(){

        // Config runs before listeners are registered so the ping handler finds both Motd keys.
        Config();

        //Listener
        Bukkit.getServer().getPluginManager().registerEvents(new HashMapSAVER(), this);
        Bukkit.getServer().getPluginManager().registerEvents(this, this);

        //IP_UUID.dat
        File f = new File("plugins/ServerlistMOTD/IP_UUID.dat");

        // A missing IP_UUID.dat returns at once, so UUID_NAME.dat is then not read either.
        if(!f.exists()){
            return;
        } else {
            try{

                BufferedReader br = new BufferedReader(new FileReader(f));

                String l;

                while((l=br.readLine())!=null)
                {

                    // Limit 2 splits at the first '=' only: "a=b=c" gives key "a" and value "b=c";
                    // lines without '=' are skipped, and a repeated key keeps its last value.
                    String[] t = l.split("=", 2);

                    if(t.length != 2){
                        continue;
                    }
                    userData.put(t[0], t[1]);
                }

                br.close();

            } catch (IOException ioe){
                ioe.printStackTrace();
            }
        }

        //UUID_NAME.dat
        File f2 = new File("plugins/ServerlistMOTD/UUID_NAME.dat");

        if(!f2.exists()){
            return;
        } else {
            try{

                BufferedReader br2 = new BufferedReader(new FileReader(f2));

                String l2;

                while((l2=br2.readLine())!=null)
                {

                    String[] t2 = l2.split("=", 2);

                    if(t2.length != 2){
                        continue;
                    }
                    UUIDtoName.put(t2[0], t2[1]);
                }

                br2.close();

            } catch (IOException ioe2){
                ioe2.printStackTrace();
            }
        }
    }

    @EventHandler
    public void ServerListPing(ServerListPingEvent event){

        String playerIP = event.getAddress().toString();
        playerIP = playerIP.replaceAll("/", "");
        playerIP = playerIP.replaceAll("\\.","-");

        if(userData.containsKey(playerIP)){
            // '&' becomes the '§' color prefix and %player% the name found via address, then UUID,
            // so that UUID needs an entry in UUIDtoName; "&aWelcome, %player%!" for Steve gives
            // "§aWelcome, Steve!".
            event.setMotd(getConfig().getString("Motd.NameAvailable").replaceAll("&", "§").replaceAll("%player%", UUIDtoName.get(userData.get(playerIP))));
        } else {
            // Unknown addresses get the generic message with only color codes converted.
            event.setMotd(getConfig().getString("Motd.NameNotAvailable").replaceAll("&","§"));
        }
    }
}
