/*
 * Turns an embedded Base64 image string into a Bitmap and wraps it in a Drawable that paints it
 * near the lower-right corner of whatever bounds it is given. watermarkBitmap decodes the string
 * through decodeBase64Bitmap on every call. watermarkDrawable builds a new WatermarkDrawable,
 * whose constructor calls watermarkBitmap once and caches the bitmap and its size for each later
 * draw. Nothing is shared between drawables, so each one holds its own decoded copy.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Base64;

/**
 * Utilities for generating the watermark.
 */
public abstract class Watermark {
    /**
     * Base64.decode with flag 0 (Base64.DEFAULT) turns the text into raw bytes, and BitmapFactory
     * decodes the whole array starting at offset 0. BitmapFactory returns null when the bytes are
     * not a decodable image, while malformed Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    private static Bitmap decodeBase64Bitmap(String base64) {
        byte[] bytes = Base64.decode(base64, 0);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Watermark bitmap decoded from embedded Base64 PNG data.
     */
    public static Bitmap watermarkBitmap() {
    	// The literal is turned back into a bitmap on every call, so each caller receives a
    	// separate Bitmap object and pays the full decode cost again; WatermarkDrawable avoids
    	// repeating it by decoding once in its constructor.
    	String base64 = "iVBORw0KGgoAAAANSUhEUgAAAQAAAAAeCAYAAADD2cA5AAAAAXNSR0IArs4c6QAAAARnQU1BAACx\njwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAAadEVYdFNvZnR3YXJlAFBhaW50Lk5FVCB2My41\nLjEwMPRyoQAAEo1JREFUeF7tXAdYVMcWtiBIlSKdBREFBBFQEVSwiwrqs8dgr1GT2J4RW4wlGhuG\nIk06CyJrEBAbWBBRIyIBRdFoNJZniQ9CjD47nHf/NcO7bwV2V0k0sHzffHfvzJm5Z86d888pc2lE\nRFsURSEDxRpomGugkeLFN8wXr3jviveONaAAAIUFpLAAG/AaUABAA375CitAYQUoAEABAAoLoAGv\nAQUANOCXr7AAFBaAAgDqMQBUVFRsefnypV9+fn5U2p60nbKU7GPZ8eiDvgqAqP8AoQCAegoAUODA\n0KD99n2cn1r1s68072FNrT3tybyXDbUewF1725BFHxuyrKprT6Cx6t++0qZ3h+fzfRfmSQOB+w/u\nB57KOxWZlZ0Vk7o3VXjt+rXgDwk0rly9ErLnwJ54UaooMTklWWq5fuN6Ff9PnjzZeuDwgdgXL174\nfUhzkoWXw9mHY/BuZKFVAEA9BQAsYEs3mxeqxpqk42hEjYyVSdPNgBrbNCc1D31q7KBGTZw0SLWb\nHjW2VSWtbobUyESZdDsak1ILFTLvZl1x6dKlcMlFVFZeFvDxNJ9TGqZaTxq1aEL8om6i+QTWgywL\n711p8BzXvm4/thDoPBo/Y8JJNt7jx4+/XbPx673WnWxvS/In7V5LoP2YjTPxk0knQN9jUM+L78rr\nX9l/1oLZ2eDb2aPjT7I8VwEAdQAAd+7cCUpOTk7ctWtXgixC/7NpsHOHR23PwI4u8OR29fFOZDrK\nliymdiCzyXZk+ZkTmc1oT4KZDtRqDvebq7OY5iimaTPBmUz6tuGsARsaM8XnMt8KwA6pY673e3WK\n1NxQ/Zmju/M1aVZDXc39bOHZ7Y21m1aCF22B7iM899GjR99Wp/hNdJQqlPSUX0krw3yG5zP+3Af2\nKGFj1xXPf8U4Th7O18B3y9aG5bI8708DgOjo6GRLS8u7rFhZWd1xdnb+acKECSeuXfuwTEVZBFUb\nTUhIyHeNGjUiJSWlVzXRhYWF7ZKUh52d3c3hw4efqWt5QBlmLfy0oIWDATWxUyflHrrUpKcWNR9u\nSErD9Ehtkik1+9iQlH2MSHWiKVfXkpqPMBLTqPTUFVsEarY61N27Zxl/R1+0YnEWU36BfatfIuIi\nRbmncqPKH5b7v4sMS8tKAwqKCrafKTgjtfDN9G+2btgDK0AoEibh+Yu/WpLJ+AMQoL74UnHY24AS\nHwAePnzoX10B4LzN2JKygqty6/atbbDaZJXjs2fPtqIP+rI+4MWxu9P11wBg8BufZ/Ba3di1AsDc\nuXMPr1q1ah/MKlkZY3QbN25Mh1KgqKioPG/atGkFuzc2Ni69f182H0Xe574PelkAYM2aNXvZ/NXV\n1Z8oKyu/YPcWFhb365JvBgDG/azIYKQVmUy3I6PZtiRY6kQmyzqQxTedyXStM5l93ZHM13cW15kv\ncxbTmMywJ6vp3G9PqzcAoKNHp5+wuJrqNnt19drVd/L3A0IDd3fo7nhdRV/1hTTTnN+OXT8sevsu\nyAs7Nto+mjL2e9wPHOVVyGiLLhS94b7II2MGANJ4Az8qBqrPoXBd+3e7tGPXjh3yPGf1hjV7mSWD\nZ2matviPbed2t75av2qfJLhA5v3+4XnOoI3Rr3y+5vnOPxwZHyXij1Md395jBhdI8lYrAPTp0+c8\nFqmGhsaTUaNG5Z05c2a7rJPjA0BhYWE4gimzZ3P+yR+gEBAQsJuN5e/vv3vgwIGFLi4uV4YNG5a/\nf//+ONY2f/78Qz4+PqfCw8PFLx1l1qxZ2ajLzc2Nwv358+fDcI9SVlYWgDoAzPTp03Pc3d1LunXr\ndmnq1KnHHzx4IG5DmTlz5jHQZ2RkxON5kyZNygWf1fWdNm1aDr8vaDZt2pQO+fTt2/c8eJZmAfAB\nAC4DxvDy8voB/ThwfAX5pKSkJICnyZMn5/LljHmgfvfu3UJZ5M8AQLeHGal6GZLWJAvSmGFOusts\nqMVX1qS31YEMA5zIeacX6fk5iOvQBhqXrQNo/N75pNXD6A0AgMIyAMCuLQsv1dF8sdK3aqeWpmCS\n7QAMpmT6VoblaIfrgef0H+Z5jtHfufdaxm9bZAUASf6ghJNm/f/7q42HT+bPyuZclEoOVCskx7Jo\nb3n/QenrNZuSnpIAcJCkgVvju2rpQf+QgN3SZDnl02nH5QKA69evB0NRDAwMfsVCbdy4caWTk9O1\nwMDAFGnBHkkAwIPz8vIiGACsXLlyH+oGDRrElKBCR0fnd7Q3adKkAgqDdk9PzyLUOTg4/Ix7gBAb\nY8yYMadRt3DhwizUGRoaluG+oKBgu5aW1mPUCQSCX7S1tR/ht6mp6b+ZmcXasftyz6tEe1JS0g5Z\n+gIMGQ/glf2uzQXgA8CBAwdijx49Gg2XCH09PDzEgSbMjZOx2GqKj4/fiTqA0x8yqWQAJW1RMwDQ\n9jAhJW89Up1qRjq+tqS5pi2pb2pLOtEO5HNhMX12Yz1pRzmI67TWWJPa5+Y0I38FKQ82IFV3/TcA\nwGf6uFNskdm7tb/x9eb1Gen70oWIOh89fjSalZyTOVGXr1wOqcly1Gul/xDjQJkxBvrJY/6y+f8V\nAIDAYMnlktCayvmL58Myj2bGfhvin2pqK/g35qXUUvklgqXS3pNkO0x6ZC0GjxlSwOT85dcr94Ou\nl3fvYtRxAEMLli48BJlDvnw9BOjhvYAOMubzzHcV+M+VKQaABRUZGSlyc3O7zEx5PT2936B4NU2S\nDwBffvnl/nXr1u3hfN4bbMc7e/bsdux4THkQRMNY2IlRp6am9hQTZOY1TGYskjlz5hxlCsEp9AP0\nwQ6PupEjR+bhvkuXLj/iHjss7uEvYTzUYedGHQMAExOTUtANHjy44NSpU5GwQkDn7e0tNpfwTNZ3\n8+bNacXFxWFM6dHv1q1b27Zs2ZImjwXA5sysK1ghTI7t27f/GfW9evUqRh3mhPuOHWWL6qIPAwDB\n8HZkscCJukcNo1UPwskxeRC1Te5NXudm04Sfl9HMf60hl9zR4jrr2F40JmceeYomkPlcRzIba/cG\nAGA3wq4kbafht5u2M38wbvr4kyxOgPQUax896TWAv235KwAAAUZZ+QuJDP2OzY25Keh7+87toH8u\n/yKrSx/XH6072t4W2Fn8YsbJpbaCwCXGcuvX7TLG0DbXFQdfXXp1uVIbP39qEBCKtGDBgkPY6bAo\na/Nd+QDAX/BQ5OXLlx/AJObNm3cYbVBGNqmcnJwoRp+VlSVGuebNmz9H3Q7uz9bW9hboAUaow47d\nokUL8Q7PQITb8cWWhKqq6jNNTc3/oDDggivAB4AlS5Yc5Au0tr5wBfz8/FIxNnbqkpKSUPSVNwYA\nc37cuHEn2RwwVkREhAhjbdiwQRw74eImL+DG6OrqPsQ9niHrQqyyAHqZUOtFLjSneA218e9OE88t\nIbNEN5p5ay21PO5KNme8yOeKL2mG2ZFpaBeafHYpqc0yJ6WhnNXQ600LgIFLeEzELixMI2uTMizM\n5gZqzxEXqA0YQIudHrsco+On72SdG5/uQwMAnIVgc0OAErzCdGfKKw9wMtpOPTtfxTgs7dp7cB/x\nxlBT+VMAAKbn2LFjv2eK1qxZs5c9e/a8kJqaWqNPygcAmMwzZsw4hrqLFy+KlYYPADDRawIA1Hft\n2lW8ww8dOvQszHX43qtXrxYH1VDHQIQFTZgSYzcHYPEL45lZADUBQE192XPhDt27d0982EJeAGAx\nAPRlbk///v3PMYsDgIU5sRhMy5Yty+WJNv/PArAlKw4A7Db2IMtNbjS1eAX53g2gTtnDySarP1c8\n6dOb68l6Rx/6pGQVOYUPJKvVriT4jEsXVmMBSFNSloqDkkMZVq77ah9bkFjQPb16XWhoAKBnqf8b\nU2ZkLOYunnd4c6BfmrQCywP93isAYMeFz898ZPjYCOTB7JW2GKqLAUj2gTJKugBIE/JdAPRZu3Zt\nBjOxcYUpfvv27SCY4gigoY4pEOjZzmpkZFQGfxsLE0q3dOnSA0hP1mYBuLq6it2HmvrCXGc8g9fL\nly+HwKqQxwVAQBPxBsiSyRauD5MPM/vZcwCe0uTNb69KA7pzh3oG6pIql/ZTmWlC+usdyH33aNIO\ntifNIFvS2NaOXDNG0Pj8xTQ653NSmW5MauNNqUk/bVLt2vINF0AeHhgtXChjG9NSLGYcFGpIAHDi\n9IlIpvxDxw47K4/84Dq9dwDADgTTGUqBGIA8E5AFADAeFBcLHYrAdm5+EBA02GmZosP9KC19HYFu\n167dTaYkwcHBVSYysgJsZ0U7P+XG3I+aLIDa+q5YsUIckHF0dLzGd2tgEckDAPy++I0zEmxOGP/E\niRORLBjIzfclgrHyyJ4BgOkgazKZxMUB5juT4AsnslznShYbXKhNcHdqFehKloFu1DbInZb9K4ja\nbuhGgoWOZDGXSxWOsyXTIdZ1AgDgmx3OQboM/jBTCpa+k2dufFpJF8BrtPcPbGwEIt92XPR7m4NA\nki5AxkFus/jjtOTytSvEbq8sBRkhLTPtx+8dAGJjY3cyP1cWxvk0R44ciWapOWYq1zQGdvQBAwYU\nVZcGZH0WLVqUhfFwZXVRUVHJzJ+WjDjj4APMewTzYBEAaGABMF74aUBJvtDX19e3xr5oRzwAKUak\n6BCpBx8TJ048UdMcMzMzY5k8GM+IgUDG1fXhgqxi359lCOSRf1UMoLMRKXXhDgANMqBm3i1JfaKA\nmk80Ic3PLUl1JpcinCUgjTkWpDnVgtTHm5HSIM73H2BATbkjwuod9N4ZABB5/mzR50eYEiCAiHkw\n81bNWOMpviOQx72pDQCQUeA/a1/mvri3TVfWBQAgKo80HXgysTErxUEnWd7jOr9v9rB5DPloqNhy\neK8xAFmYVtDIhu6yyAnBTEnXSJZ+jAYKxZ2KO9myI2f627cgjd6G1KyHDqn/w5hUhuiThg8HBCMN\nSXWUEWmMNSNlb31SH2JMzbprk1ZvDjTaapC2vRH1Gdb/Pj/NhMMpWMiGbY3LaivYmZvpqbyUDHqN\nmTJWHPXHgRR+G9JmCBJaOra5K620c7G7ibQbxpG0AO7dvxdobt/qjSwFUnnSeEY7DhIxGdYFAEjO\nFSk8HKWuaY4ASE2z/+X6cT4gdsfrDUIBADKaT/IoyodKy9KaOMPwtjzeuHEjxLKHbYVxd0tqPYo7\n+DPAksx97MlwZBsynWhHhmOtyehjazKdwP0e0YZajWtPhv0tqc0oRzLoLKBWHraViUmJKfzdecLM\nieIPZOQt+GAHh2PYl3UAlUmzp+TKewqQPXfhsn+KrUDmWoye/FFVOhHHX4ePG3GmukMz0viG2c3k\nPWL8yDOgx+EnWd8Bjh2rG2uKP5JK+i6p6kQgUoA4KSjt+fx2AOLaTesy2LPtutjfRDs+xKqNnwEj\nBhbJki5kY8h0DkBWASjo6s4KeFdZQsk8Rwy6LXBrU2HkYkEq5pqk52ZGKjZapOtuSs3tuUCfgw5p\nd+WsAmst0u8qIBUzDTJ2aUWmnVtXdurr+rvkp7AAA0Sv8bVdbQWmeGDYtpTE5MQkHEapaS4YH2Y6\n0oob/TelSxsX7UHhwSnsTEHh+cJw3FfnQmBsHKrBEdlNAZtlGhtpSsYrzivgcI+8LgS+jYgSxogD\nzZLlWO6xaMwVil3dXJE6jEuK24lPrCX7wp2A7NnJwJpkihgL+K7p7L9kPwUA1GPLAoqBf/Dh9dHQ\nm25eHr+6eUspHE2f4f3vJyQl7P47fgf/rqDZEPsrAKAeA0BlZeUWmMSpe9N2BkeHZoTEhmVsiwnN\nCI4Jywhmv/+4og00oXHb9+ScOB6LQ18NUSEa2pwVAFBPAQDKX3iuKDJEuD0tJCE83S/UP31bQmi6\nX2RA+rexQekBCcHpftGB6UFJr+uCErlruH+6f0RQeogwPH17YlRaeXm53OfZG5oC/d3nqwCAegwA\nu/en7YxJjBUJ03eIopJjRHF7E0VRqXGiaO6/ZMXsE4qi9sSJYvYniKLS4kSxe7nrrlhRzK44UXxK\ngki4K1F07ERO1VeZf/eFruC/+viUAgDqKQA8ffp066GTR+MPnjwkPFSQLTyYf1iYVZgtzCw8Isw8\nly3MKuZ+nzvKXY8JM4u4K1d38CzXln9EeCj/qPBg7iHhkVPH4mFJKJTnwwnu1vW7UABAPQWA58+f\nby24WBjxfVFexOmL+RGnS/Ij8q6cjTjNlbyfCiLyrv8QkXetIOIMdz19lau7WhBx+hJHB9oL+RHf\nF+ZFFJWci6jrBacY78MCEwUA1FMAePXqld+dB/e23Sm9u+3Or9y1/N62uw/vb7vDlbu/c+XRL1VX\ncR3aOBrQlj4pF/e7++DeO/1TDYWyf1jKXt37+C9HAUgi+rc/vAAAAABJRU5ErkJggg==";
    	return decodeBase64Bitmap(base64);
    }

    /**
     * Drawable containing the watermark bitmap.
     */
    public static Drawable watermarkDrawable() {
        // Each call creates a fresh drawable with its own decoded bitmap, so bounds set on one
        // drawable never affect another.
        return new WatermarkDrawable();
    }

    /**
     * Drawable that draws the watermark bitmap in its lower-right corner with a bit of padding
     */
    private static final class WatermarkDrawable extends Drawable {
        /**
         * Decoded once per drawable and reused by every draw call.
         */
        private final Bitmap bitmap;
        /**
         * Cached so draw can position the bitmap without asking it for its size each time.
         */
        private final int bitmapWidth;
        private final int bitmapHeight;

        /**
         * Reads the size right after decoding; if decoding yielded null, getWidth throws
         * NullPointerException here, so a broken image fails when the drawable is built rather
         * than when it is drawn.
         */
        WatermarkDrawable() {
            bitmap = Watermark.watermarkBitmap();
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }

        /**
         * Places the bitmap's top-left corner so its right and bottom edges sit 10 pixels inside
         * the right and bottom edges of the bounds. Example: bounds (0,0,500,300) and a 120 by 30
         * bitmap give left 500-120-10 = 370 and top 300-30-10 = 260, so it covers x 370 to 490 and
         * y 260 to 290. Bounds narrower or shorter than the bitmap plus 10 push the position past
         * the left or top edge, and no clipping is applied here.
         */
        @Override
        public void draw(Canvas canvas) {
            // A null Paint draws with default settings, so no alpha or filter is applied to the
            // bitmap.
            canvas.drawBitmap(bitmap,
                    getBounds().right - bitmapWidth - 10,
                    getBounds().bottom - bitmapHeight - 10,
                    null);
        }

        /**
         * Empty body, so alpha values passed in do not change what draw paints.
         */
        @Override
        public void setAlpha(final int alpha) {
        }

        /**
         * Likewise empty; a color filter set on this drawable is never applied to the bitmap.
         */
        @Override
        public void setColorFilter(final ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            // Tells the framework the drawable may contain partially transparent pixels, so
            // content beneath it must not be treated as hidden.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
