/*
 * Builds screen scenes by numeric id for the shared GameBean, creating each scene on first request
 * and returning the cached instance afterwards. Ids 1 to 6 each map to a scene class.
 */
package game.graphics.cache;

import android.util.SparseArray;

import com.game.core.GameBean;

import app.render.Scene;
import app.scene.MenuScene;
import app.scene.MenuScreen;
import app.scene.SelectScene;
import app.scene.SplashScene;
import app.scene.WebcamScreen;
import app.scene.WifiInfoScene;

/**
 * 组件工厂，运用缓存创建画面组件
 */
public class ElementFactory {

    public GameBean game;
    /**
     * Keeps one Scene per requested id and never removes any, so a scene keeps its state between
     * visits.
     */
    public SparseArray<Scene> cache;

    public ElementFactory(GameBean game) {
        this.game = game;
        this.cache = new SparseArray();
    }

    /**
     * Scenes are created once per id and reused from the cache. Unknown ids get a separate
     * MenuScene cached under that id, not the instance stored for id 2.
     */
    public Scene createComponent(int sceneId)
    {
        Scene scene = this.cache.get(sceneId);
        if (scene == null) {
            switch (sceneId) {
                case 1:
                    scene = new MenuScreen(this.game);
                    break;
                case 2:
                    scene = new MenuScene(this.game);
                    break;
                case 3:
                    scene = new SplashScene(this.game);
                    break;
                case 4:
                    scene = new WifiInfoScene(this.game);
                    break;
                case 5:
                    scene = new SelectScene(this.game);
                    break;
                case 6:
                    scene = new WebcamScreen(this.game);
                    break;
                default:
                    scene = new MenuScene(this.game);
                    break;
            }
            // Caching happens only after construction succeeds, so a constructor that throws
            // leaves the id uncached and the next call tries again.
            this.cache.put(sceneId, scene);
        }
        return scene;
    }

}
