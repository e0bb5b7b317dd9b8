/*
 * Recognises a stream by reading two successive 4-byte values and comparing each with a fixed int
 * constant. The actual work is passed on: b, c and g go straight to one delegate, which is built
 * with the "image/heif" type, and release does nothing. The check in h needs no state beyond one
 * reusable 4-byte buffer, and both matchBrand calls share it.
 */
package app.heif;

import Y.B_2;

import java.io.IOException;

import x0.L_2;
import x0.O_2;
import x0.r_2;
import x0.s_2;
import x0.t_2;
import x0.u_2;

public final class HeifDetector implements s_2 {
    private final B_2 buffer = new B_2(4);

    private final O_2 delegate = new O_2(-1, -1, "image/heif");

    /**
     * Fills the shared buffer with the next four bytes of input, then compares the value J gives
     * with brand. Because h joins the two calls with &&, the second four bytes are read only when
     * the first comparison succeeds.
     */
    private boolean matchBrand(t_2 input, int brand) throws IOException {
        this.buffer.Q(4);
        input.o(this.buffer.e(), 0, 4);
        return this.buffer.J() == brand;
    }

    @Override
    public void b(long position, long timeUs) {
        this.delegate.b(position, timeUs);
    }

    @Override
    public void c(u_2 output) {
        this.delegate.c(output);
    }

    @Override
    public s_2 d() {
        return r_2.a(this);
    }

    @Override
    public int g(t_2 input, L_2 positionHolder) throws IOException {
        return this.delegate.g(input, positionHolder);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean h(t_2 input) throws IOException {
        input.f(4);
        // "ftyp" box followed by the "heic" brand
        return matchBrand(input, 1718909296) && matchBrand(input, 1751476579);
    }
}
