/*
 * Loads six sound clips from one bundled resource, turns them into Nokia Sound objects and plays
 * one clip at a time. The constructor calls loadSoundData, which reads the resource, undoes a
 * per-byte offset and cuts the bytes into six chunks. Each chunk is then wrapped in a Sound kept
 * in a static field. Each play method stops every clip before starting its own.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class SoundManager{
    /**
     * Replaced by the array that loadSoundData returns in the constructor.
     */
    private byte soundData[][] = new byte[6][];
    /**
     * Static, so these clips are shared by every SoundManager instance, and a later constructor
     * call replaces them.
     */
    static Sound sound0;
    static Sound sound1;
    static Sound sound2;
    static Sound sound3;
    static Sound sound4;
    static Sound sound5;
    
    public SoundManager(MIDlet m){
        try{
            // If a createSound call throws, the clips after it in this order stay unset, while the
            // ones created before it are kept.
            soundData = loadSoundData(0);
            // 5 is the WAV format of the Nokia sound API
            sound5 = createSound(soundData[5],5);
            sound4 = createSound(soundData[4],5);
            sound3 = createSound(soundData[3],5);
            sound2 = createSound(soundData[2],5);
            sound1 = createSound(soundData[1],5);
            sound0 = createSound(soundData[0],5);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    
    protected byte[][] loadSoundData(int startIndex){ 
        int[] totalSizes = {20364};
        // The chunk sizes add up to 20364, the total size, so the split uses all of allData
        // exactly.
        int[][] chunkSizes = { {3358, 3362, 3180, 3388, 3544, 3532} };      
        byte[][] mainData = new byte[chunkSizes[startIndex].length][];
        int pos = 0;
        byte[] allData = new byte[totalSizes[startIndex]];

        int soundOffset = 20;
        
        try{
            // With startIndex 0 this opens "/20.png".
            InputStream is = this.getClass().getResourceAsStream("/" + (startIndex+soundOffset) + ".png");
            // each stored byte is shifted by 5
            for ( int i0=0; i0<allData.length; i0++ ) {
                // read returns 0 to 255 and the cast wraps, so a stored 3 becomes -2.
                allData[i0] = (byte) (-5+is.read());
            }
            for ( int i1=0; i1<mainData.length; i1++ ) {
                mainData[i1] = new byte[chunkSizes[startIndex][i1]];
                System.arraycopy(allData, pos, mainData[i1], 0, chunkSizes[startIndex][i1]);
                // pos is where the next chunk starts: 0, then 3358, then 6720, and so on.
                pos += chunkSizes[startIndex][i1];
            }
            is.close();
            is = null;
            allData = null;
            System.gc();
            Thread.yield();
        }
        catch(Exception e){
            System.out.println("createSound:" + (startIndex+soundOffset) + ".png");
            e.printStackTrace();
        }    
        return mainData;            
    }
    public static Sound createSound(byte[] data,int type) throws Exception{
            return new Sound(data,type);
    }  
    public void stopAll(){
        sound0.stop();
        sound1.stop();
        sound2.stop();
        sound3.stop();
        sound4.stop();
        sound5.stop(); 
    }
    public void playHitSound(){
        // Stopping every clip first means at most one of these clips is sounding.
        stopAll();
        playSound(sound4);
    }
    public void playKeySound(){
        stopAll();
        playSound(sound0);
    }
    public void playSparkSound(){
        stopAll();
        playSound(sound1);
    }
    public void playAttackSound(){
        stopAll();
        playSound(sound2);
    }
    public void playLandingSound(){
        stopAll();
        playSound(sound5);
    }
    public void playSound(Sound sound){
        // start only when the sound is not already playing (state 0)
        if(sound.getState()!=0){
            // In the Nokia API the argument is the loop count, so 1 plays the clip once.
            sound.play(1);
        }
    }
}
