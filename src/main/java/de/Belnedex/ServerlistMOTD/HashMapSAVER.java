package de.Belnedex.ServerlistMOTD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listens for joins and quits to keep ServerlistMain's two static maps filled and written to disk.
 */
public class HashMapSAVER implements Listener{

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){
        
        Player player = event.getPlayer();

        String playername = event.getPlayer().getName();
        String playerIP = player.getAddress().getAddress().toString();
        String uuid = player.getUniqueId().toString();

        playerIP = playerIP.replaceAll("/", "");
        // replaceAll takes a regex, so the dot is escaped; a bare dot would turn every character
        // into a dash.
        playerIP = playerIP.replaceAll("\\.", "-");

        // The first UUID seen from an address is kept, and a name is stored only when its player
        // brings a new address and an unseen UUID.
        if(ServerlistMain.IP_UUID.containsKey(playerIP)){
            //Wenn IP bereits registriert ist
        }else{
            //Wenn IP noch nicht ist
            ServerlistMain.IP_UUID.put(playerIP, uuid);

            //UUID in den UUID-Namen Hash packen
            if(!ServerlistMain.UUID_NAME.containsKey(uuid)){
                //Wenn der Name noch nicht registriert ist
                ServerlistMain.UUID_NAME.put(uuid,playername);
            }
        }
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e){

        File f3 = new File("plugins/ServerlistMOTD/IP_UUID.dat");

        try{

            // Opening and closing a non-appending stream empties the file, or creates it, before
            // the writer fills it.
            FileOutputStream fos3 = new FileOutputStream(f3);
            fos3.flush();
            fos3.close();

            PrintWriter pw3 = new PrintWriter(f3);

            for(Map.Entry<String, String> entry : ServerlistMain.IP_UUID.entrySet()) {
                // One "key=value" line per entry, read back by ServerlistIO.loadfromFile.
                pw3.println(entry.getKey() + "=" + entry.getValue());
            }

            pw3.flush();
            pw3.close();

        } catch (IOException ioe3){
            ioe3.printStackTrace();
        }

        File f4 = new File("plugins/ServerlistMOTD/UUID_NAME.dat");

        try{

            FileOutputStream fos4 = new FileOutputStream(f4);
            fos4.flush();
            fos4.close();

            PrintWriter pw4 = new PrintWriter(f4);

            for(Map.Entry<String, String> entry : ServerlistMain.UUID_NAME.entrySet()) {
                pw4.println(entry.getKey() + "=" + entry.getValue());
            }

            pw4.flush();
            pw4.close();

        } catch (IOException ioe4){
            ioe4.printStackTrace();
        }

    }

}
